package com.daldalia.ssiweb;

import java.io.File;
import java.io.IOException;

// Writes respondent records to a data file, one at a time.
public interface IFileWriter
{
    void open( File file ) throws IOException;
    
    void write( RespondentRecord respRec ) throws IOException, Exception;
    
    void close() throws IOException;
}
