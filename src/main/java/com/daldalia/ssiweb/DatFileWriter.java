package com.daldalia.ssiweb;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

// Writes SSI Web flat files (*.dat) in the current (version 4) layout that DatFileReader reads.
public class DatFileWriter implements IFileWriter
{
    private static final List<String> HEADER_FIELDS = Arrays.asList( "sys_DataFileVersion", "sys_RespNum",
            "sys_DispositionCode", "sys_RespStatus", "sys_EndTime", "sys_NumResponses",
            "sys_PasswordChecksum", "sys_StartTime", "sys_RestartQuestion" );
    private BufferedWriter datFile;
    
    public void open( File file ) throws IOException
    {
        datFile = new BufferedWriter( new FileWriter( file ) );
    }
    
    public void close() throws IOException
    {
        datFile.close();
    }
    
    public void write( RespondentRecord respRec ) throws IOException
    {
        // Every field that has no column in the header goes out as a "name,value" line, in the record's order.
        
        List<String> responses = new ArrayList<>();
        
        for ( Map.Entry<String, String> entry : respRec )
        {
            if ( !HEADER_FIELDS.contains( entry.getKey() ) )
            {
                responses.add( entry.getKey() + "," + entry.getValue() );
            }
        }
        
        String datHeader = String.format( "%-4d%-9s%-3s%-1s%-12s%-8d%-8s%-12s%s", 4,
                getHeaderValue( respRec, "sys_RespNum" ),
                getHeaderValue( respRec, "sys_DispositionCode" ),
                getHeaderValue( respRec, "sys_RespStatus" ),
                getHeaderValue( respRec, "sys_EndTime" ),
                responses.size(),
                getHeaderValue( respRec, "sys_PasswordChecksum" ),
                getHeaderValue( respRec, "sys_StartTime" ),
                getHeaderValue( respRec, "sys_RestartQuestion" ) );
        
        // A header of exactly this length would be read back by DatFileReader as an unversioned header.
        
        if ( datHeader.length() == DatFileReader.UNVERSIONED_HEADER_LENGTH )
        {
            datHeader += " ";
        }
        
        datFile.write( datHeader );
        datFile.newLine();
        
        for ( String response : responses )
        {
            datFile.write( response );
            datFile.newLine();
        }
        
        // A version 4 record ends with a blank line.
        
        datFile.newLine();
    }
    
    // A header field that the record lacks is written blank.
    private String getHeaderValue( RespondentRecord respRec, String fieldName )
    {
        return respRec.dataExists( fieldName ) ? respRec.getData( fieldName ) : "";
    }
}
