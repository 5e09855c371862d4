package com.daldalia.ssiweb;

import au.com.bytecode.opencsv.CSVReader;

import com.daldalia.SawtoothException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CsvFileReader implements IFileReader
{
    private CSVReader reader;
    private String[] headers;
    private int respondentNumberPosition = -1;
    private int startTimePosition = -1;
    private int endTimePosition = -1;
    private int statusPosition = -1;
    private int dispositionPosition = -1;
    private boolean isUtf8Bom = false;
    public static final byte[] UTF8_PREAMBLE = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
    
    public void open( File file ) throws SawtoothException, IOException
    {
        PushbackInputStream stream = new PushbackInputStream( new FileInputStream( file ), UTF8_PREAMBLE.length );
        
        // isUtf8Bom is set to true if the first 3 bytes of the stream are 0xEF, 0xBB, 0xBF.
        
        byte[] preamble = new byte[UTF8_PREAMBLE.length];
        int bytesRead = stream.read( preamble );
        
        if ( bytesRead == UTF8_PREAMBLE.length && Arrays.equals( preamble, UTF8_PREAMBLE ) )
        {
            isUtf8Bom = true;
        }

        if ( !isUtf8Bom && bytesRead > 0 )
        {
            stream.unread( preamble, 0, bytesRead );
        }
        
        if ( isUtf8Bom )
        {
            reader = new CSVReader( new InputStreamReader( stream, "UTF-8" ) );
        }
        else
        {
            reader = new CSVReader( new InputStreamReader( stream ) );
        }
        
        headers = reader.readNext();
        
        if ( headers == null )
        {
            throw new SawtoothException( "The CSV data file was empty." );
        }
        
        for ( int i = 0; i < headers.length; i++ )
        {
            switch( headers[i] )
            {
                case "sys_RespNum":
                    respondentNumberPosition = i;
                    break;
                case "sys_StartTime":
                    startTimePosition = i;
                    break;
                case "sys_EndTime":
                    endTimePosition = i;
                    break;
                case "sys_RespStatus":
                    statusPosition = i;
                    break;
                case "sys_DispositionCode":
                    dispositionPosition = i;
                    break;
            }
        }
    }

    public void close() throws IOException
    {
        reader.close();
    }

    public RespondentRecord read() throws IOException
    {
        String[] records = reader.readNext();
        
        // A blank line holds no respondent.
        
        while ( records != null && headers.length > 1 && records.length == 1 && records[0].isEmpty() ) { records = reader.readNext(); }
        
        if ( records == null ) { return null; }
        
        // A row that stops short of the headers leaves its missing trailing fields empty.
        
        if ( records.length < headers.length )
        {
            int numberOfValues = records.length;
            records = Arrays.copyOf( records, headers.length );
            Arrays.fill( records, numberOfValues, headers.length, "" );
        }
        
        RespondentRecord respondent = new RespondentRecord();
        
        if ( respondentNumberPosition > -1 ) { respondent.addData( "sys_RespNum", records[respondentNumberPosition] ); }
        if ( startTimePosition > -1 ) { respondent.addData( "sys_StartTime", records[startTimePosition] ); }
        if ( endTimePosition > -1 ) { respondent.addData( "sys_EndTime", records[endTimePosition] ); }
        if ( statusPosition > -1 ) { respondent.addData( "sys_RespStatus", records[statusPosition] ); }
        if ( dispositionPosition > -1 ) { respondent.addData( "sys_DispositionCode", records[dispositionPosition] ); }
        
        Set<Integer> positionsToSkip = new HashSet<>();
        positionsToSkip.add( respondentNumberPosition );
        positionsToSkip.add( startTimePosition );
        positionsToSkip.add( endTimePosition );
        positionsToSkip.add( statusPosition );
        positionsToSkip.add( dispositionPosition );
                
        for ( int i = 0; i < headers.length; i++ )
        {
            // Skip those positions we've already captured.
            
            if ( positionsToSkip.contains( i ) ) { continue; }
            
            respondent.addData( headers[i], records[i] );
        }
        
        return respondent;
    }
    
    public String[] getHeaders()
    {
        return headers;
    }
    
    public boolean getUtf8Bom()
    {
        return isUtf8Bom;
    }
}
