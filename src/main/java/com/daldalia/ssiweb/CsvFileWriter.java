package com.daldalia.ssiweb;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

// Writes CSV data files.
public class CsvFileWriter implements IFileWriter
{
    private String[] headers;
    private CSVWriter writer;
    private boolean isUtf8Bom;
    
    public CsvFileWriter( String[] headers, boolean isUtf8Bom )
    {
        this.headers = headers;
        this.isUtf8Bom = isUtf8Bom;
    }
    
    public void open( File file ) throws IOException
    {
	FileOutputStream outputStream = new FileOutputStream( file );
	
	// The BOM goes straight to the byte stream before the character writer wraps it, so it is
	// written as exactly those three bytes.
	if ( isUtf8Bom )
	{
	    outputStream.write( CsvFileReader.UTF8_PREAMBLE );
	}
	
	// Quote and escape characters are set to '\0' so opencsv adds no quoting of its own. That is
	// why write() does the quoting itself.
	writer = new CSVWriter(
	    isUtf8Bom ? new OutputStreamWriter( outputStream, "UTF-8" ) : new OutputStreamWriter( outputStream ),
	    ',', '\0', '\0' );

        // Write out the headers.

	writer.writeNext( headers );
    }
    
    public void close() throws IOException
    {
	writer.close();
    }
    
    /**
     * Fields come out in header order. Every header must have a value in the record.
     */
    public void write( RespondentRecord respRec ) throws IOException, Exception
    {
        // Use an array so the field ordering always follows the headers.
	    
        String[] values = new String[headers.length];
	    
        for ( int i = 0; i < headers.length; i++ )
        {
            String value = respRec.getData( headers[i] );
	   	    
            // Values containing commas, double quotes or line returns are enclosed in quotes.
            // Any double quotes in such values are escaped with an additional double quote.
	   	    
            if ( value.contains( "," ) || value.contains( "\"" ) || value.contains( "\r" ) || value.contains( "\n" ) )
            {
                value = "\"" + value.replace( "\"", "\"\"" ) + "\"";
            }
	   	    
            values[i] = value;
        }
	    
        writer.writeNext( values );
    }
}
