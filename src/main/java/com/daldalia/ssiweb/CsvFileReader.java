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
        
        // A BOM is recognised only when all three bytes are read and match, so a file shorter than
        // three bytes never counts as having one.
        if ( bytesRead == UTF8_PREAMBLE.length && Arrays.equals( preamble, UTF8_PREAMBLE ) )
        {
            isUtf8Bom = true;
        }

        if ( !isUtf8Bom && bytesRead > 0 )
        {
            // Bytes that are not a BOM are pushed back so the first header cell keeps its opening
            // characters. The pushback buffer was sized to the preamble length so all three fit.
            stream.unread( preamble, 0, bytesRead );
        }
        
        // With a BOM the reader decodes UTF-8 and the BOM itself stays consumed. Without one it
        // uses the platform default charset.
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
        
        // Positions stay -1 for any sys_ column the file lacks. If a name repeats, the last
        // occurrence wins.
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
        String[] values = reader.readNext();
        
        // A blank line holds no respondent.
        
        while ( values != null && headers.length > 1 && values.length == 1 && values[0].isEmpty() ) { values = reader.readNext(); }
        
        if ( values == null ) { return null; }
        
        // A row that stops short of the headers leaves its missing trailing fields empty.
        
        if ( values.length < headers.length )
        {
            int numberOfValues = values.length;
            values = Arrays.copyOf( values, headers.length );
            Arrays.fill( values, numberOfValues, headers.length, "" );
        }
        
        RespondentRecord respondent = new RespondentRecord();
        
        if ( respondentNumberPosition > -1 ) { respondent.addData( "sys_RespNum", values[respondentNumberPosition] ); }
        if ( startTimePosition > -1 ) { respondent.addData( "sys_StartTime", values[startTimePosition] ); }
        if ( endTimePosition > -1 ) { respondent.addData( "sys_EndTime", values[endTimePosition] ); }
        if ( statusPosition > -1 ) { respondent.addData( "sys_RespStatus", values[statusPosition] ); }
        if ( dispositionPosition > -1 ) { respondent.addData( "sys_DispositionCode", values[dispositionPosition] ); }
        
        // Positions of -1 may land in this set. That is harmless, because the loop index never
        // goes below zero.
        Set<Integer> positionsToSkip = new HashSet<>();
        positionsToSkip.add( respondentNumberPosition );
        positionsToSkip.add( startTimePosition );
        positionsToSkip.add( endTimePosition );
        positionsToSkip.add( statusPosition );
        positionsToSkip.add( dispositionPosition );
                
        // Values beyond the last header are ignored.
        for ( int i = 0; i < headers.length; i++ )
        {
            // Skip those positions we've already captured.
            
            if ( positionsToSkip.contains( i ) ) { continue; }
            
            respondent.addData( headers[i], values[i] );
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
