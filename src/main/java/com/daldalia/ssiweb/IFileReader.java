package com.daldalia.ssiweb;

import com.daldalia.SawtoothException;

import java.io.File;
import java.io.IOException;

// Reads respondent records from a data file, one at a time.
public interface IFileReader
{
    void open( File file ) throws SawtoothException, IOException;
    
    // Returns null when there are no more respondents.
    RespondentRecord read() throws SawtoothException, IOException;
    
    void close() throws SawtoothException, IOException;
}
