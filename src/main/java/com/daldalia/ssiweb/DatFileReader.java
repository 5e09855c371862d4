/*
 * Reads an SSI Web flat data file one respondent record at a time: each record is a fixed-width
 * header line followed by one "key,value" line per response. The read method takes the header,
 * decides which layout applies from its length or its leading version number, and hands it to the
 * matching handle method. That method fills the RespondentRecord with sys_ fields and returns the
 * response count, which readResponses then uses to consume exactly that many following lines. The
 * open method must be called before read, and close afterwards; the line counter shared by all
 * these methods is used only in error messages.
 */
package com.daldalia.ssiweb;

import com.daldalia.SawtoothException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

// Reads SSI Web flat files (*.dat).
public class DatFileReader implements IFileReader
{
    /**
     * An unversioned header is recognised only by having exactly this length; read checks it
     * before looking for version digits.
     */
    static final int UNVERSIONED_HEADER_LENGTH = 64;
    private BufferedReader datFile;
    private int currentLine;
    
    public void open( File file ) throws SawtoothException
    {
        try
        {
            // FileReader decodes with the platform default charset, so multi-byte answers depend
            // on the machine the reader runs on.
            datFile = new BufferedReader( new FileReader( file ) );
        }
        catch ( FileNotFoundException ex )
        {
            throw new SawtoothException( "The specified file (" + file.toString() + ") cannot be opened.  It does not exist.", ex );
        }
    }

    /**
     * Clearing datFile after a successful close makes a second close call do nothing, and a close
     * without an open is also a no-op.
     */
    public void close() throws SawtoothException
    {
        if ( datFile != null )
        {
            try
            {
                datFile.close();
            }
            catch ( IOException ex )
            {
                throw new SawtoothException( "An error occurred while trying to close the data file:  "
                        + ex.getLocalizedMessage(), ex );
            }
            
            datFile = null;
        }
    }
    
    /**
     * Returns null at end of file, which callers can use as the loop stop; otherwise it returns
     * one fully populated record. Any parse or I/O problem is raised as a SawtoothException with
     * the offending line number.
     */
    public RespondentRecord read() throws SawtoothException
    {
        String datHeader = null;

        try
        {
            datHeader = datFile.readLine();
        }
        catch ( IOException ex )
        {
            throw new SawtoothException( "An error occurred while trying to read a respondent record header:  "
                    + ex.getLocalizedMessage(), ex );
        }

        // The counter is bumped even when readLine returns null at end of file, so it stays in
        // step with lines attempted.
        currentLine++;
        
        if ( datHeader == null ) { return null; }
        
        RespondentRecord respRec = new RespondentRecord();
        int numberOfResponses = 0;
        int datRecordVersion = 0;
        
        // Length wins over content: a 64-character line is parsed as unversioned even if its first
        // four characters look like a version number.
        if ( datHeader.length() == UNVERSIONED_HEADER_LENGTH )
        {
            numberOfResponses = handleUnversionedHeader( datHeader, respRec );
        }
        else
        {
            datRecordVersion = getVersionFromHeader( datHeader );
            
            if ( datRecordVersion == 4 )
            {
                numberOfResponses = handleCurrentVersionHeader( datHeader, respRec );
            }
            else if ( datRecordVersion == 3 )
            {
                numberOfResponses = handleVersion3Header( datHeader, respRec );
            }
            else if ( datRecordVersion == 2 )
            {
                numberOfResponses = handleVersion2Header( datHeader, respRec );
            }
            else if ( datRecordVersion == 1 )
            {
                numberOfResponses = handleVersion1Header( datHeader, respRec );
            }
            else
            {
                throw new SawtoothException(
                        "The data file is corrupt.  The following respondent header on line "
                                + currentLine + " contains an invalid version number:\r\n\r\n"
                                + datHeader );
            }
        }
        
        // Unversioned records pass version 0 here, so only version 4 records get the trailing
        // blank-line check in readResponses.
        readResponses( numberOfResponses, respRec, datRecordVersion );
        
        return respRec;
    }
    
    /**
     * Reads the trimmed string left to right, multiplying the total so far by 36 and adding each
     * character's Character.getNumericValue, where digits count as 0-9 and letters a-z, in either
     * case, as 10-35. For example "1Z" gives 1 * 36 + 35 = 71, and an all-blank field gives "0".
     * The total is an int, so large values wrap around without an error.
     */
    private String convertBase36ToDecimal( String respNum36 )
    {
	int respNum10 = 0;
	String tempNum36 = respNum36.trim();
	
        for ( int i = 0; i < tempNum36.length(); i++ )
        {
            assert Character.isDigit( tempNum36.charAt( i ) ) || Character.isLetter( tempNum36.charAt( i ) );
            respNum10 = respNum10 * 36 + Character.getNumericValue( tempNum36.charAt( i ) );
        }
        
	return String.valueOf( respNum10 );
    }

    /**
     * Removes a single NUL character, the first one found, by joining the text before and after
     * it. A NUL at index 0 makes indexOf return 0, which fails the > 0 test, so that string comes
     * back unchanged; later NULs are kept in every case.
     */
    private String cleanAnswer( String answer )
    {
        int nullCharIndex = answer.indexOf( 0 );
        
        if ( nullCharIndex > 0 )
        {
            answer = answer.substring( 0, nullCharIndex ) + answer.substring( nullCharIndex + 1 );
        }
        
        return answer;
    }
    
    /**
     * The version is the first four characters, trimmed before parsing, so a header starting "
     * 4" yields 4. Headers shorter than four characters are rejected before any substring is
     * attempted.
     */
    private int getVersionFromHeader( String datHeader ) throws SawtoothException
    {
        // If the length isn't four or greater, then we can't be positive this is actually a respondent header.
        
        if ( datHeader.length() < 4 )
        {
            throw new SawtoothException(
                    "The data file is corrupt.  The following respondent header on line "
                            + currentLine + " is invalid:" + "\r\n\r\n"
                            + datHeader );
        }
        
        int version = -1;
        
        try
        {
            version = Integer.parseInt( datHeader.substring( 0, 4 ).trim() );
        }
        catch ( NumberFormatException ex )
        {
            throw new SawtoothException(
                    "The data file is corrupt.  The following respondent header on line "
                            + currentLine
                            + " contains a non-numeric version number:\r\n\r\n"
                            + datHeader, ex );
        }
        
        return version;
    }
    
    /**
     * Version 4 layout: respondent number in columns 4-12, kept as decimal text with no base-36
     * conversion; disposition 13-15; status 16; end time 17-28; response count 29-36; checksum
     * 37-44; start time 45-56; restart question from 57 to the end. A header shorter than 57
     * characters makes substring throw an unchecked StringIndexOutOfBoundsException rather than a
     * SawtoothException.
     */
    private int handleCurrentVersionHeader( String datHeader, RespondentRecord respRec ) throws SawtoothException
    {
        respRec.addData( "sys_DataFileVersion", 4 );
        respRec.addData( "sys_RespNum", datHeader.substring( 4, 13 ).trim() );
        respRec.addData( "sys_DispositionCode", datHeader.substring( 13, 16 ).trim() );
        respRec.addData( "sys_RespStatus", datHeader.substring( 16, 17 ).trim() );
        respRec.addData( "sys_EndTime", datHeader.substring( 17, 29 ).trim() );
        
        int numberOfResponses = 0;
        
        try
        {
            numberOfResponses = Integer.parseInt( datHeader.substring( 29, 37 ).trim() );
        }
        catch ( NumberFormatException ex )
        {
            throw new SawtoothException(
                    "The data file is corrupt.  The following respondent header on line "
                            + currentLine
                            + " contains a non-numeric value for the number of responses field.", ex );
        }
        
        // The count is stored in the record and is also returned, so that read knows how many
        // response lines follow.
        respRec.addData( "sys_NumResponses", numberOfResponses );
        respRec.addData( "sys_PasswordChecksum", datHeader.substring( 37, 45 ).trim() );
        respRec.addData( "sys_StartTime", datHeader.substring( 45, 57 ).trim() );
        respRec.addData( "sys_RestartQuestion", datHeader.substring( 57 ).trim() );
        
        return numberOfResponses;
    }

    /**
     * Versions 3 and 2 share one layout. An 8-character base-36 respondent number sits in columns
     * 4-11 and is stored twice: raw as the alpha number and converted as sys_RespNum. Every later
     * field sits one column left of its version 4 position.
     */
    private int handleVersion3Header( String datHeader, RespondentRecord respRec ) throws SawtoothException
    {
        respRec.addData( "sys_DataFileVersion", 3 );
        
        String alphaRespNum = datHeader.substring( 4, 12 ).trim();
        
        // The raw form is kept so that error messages can still name the respondent by its
        // original text.
        respRec.setAlphaRespNum( alphaRespNum );
        respRec.addData( "sys_RespNum", convertBase36ToDecimal( alphaRespNum ) );
        
        respRec.addData( "sys_DispositionCode", datHeader.substring( 12, 15 ).trim() );
        respRec.addData( "sys_RespStatus", datHeader.substring( 15, 16 ).trim() );
        respRec.addData( "sys_EndTime", datHeader.substring( 16, 28 ).trim() );
        
        int numberOfResponses = 0;
        
        try
        {
            numberOfResponses = Integer.parseInt( datHeader.substring( 28, 36 ).trim() );
        }
        catch ( NumberFormatException ex )
        {
            throw new SawtoothException(
                    "The data file is corrupt.  The following respondent header on line "
                            + currentLine
                            + " contains a non-numeric value for the number of responses field.", ex );
        }
        
        respRec.addData( "sys_NumResponses", numberOfResponses );
        respRec.addData( "sys_PasswordChecksum", datHeader.substring( 36, 44 ).trim() );
        respRec.addData( "sys_StartTime", datHeader.substring( 44, 56 ).trim() );
        respRec.addData( "sys_RestartQuestion", datHeader.substring( 56 ).trim() );
        return numberOfResponses;
    }
    
    private int handleVersion2Header( String datHeader, RespondentRecord respRec ) throws SawtoothException
    {
        respRec.addData( "sys_DataFileVersion", 2 );
        
        String alphaRespNum = datHeader.substring( 4, 12 ).trim();
        
        respRec.setAlphaRespNum( alphaRespNum );
        respRec.addData( "sys_RespNum", convertBase36ToDecimal( alphaRespNum ) );
        
        respRec.addData( "sys_DispositionCode", datHeader.substring( 12, 15 ).trim() );
        respRec.addData( "sys_RespStatus", datHeader.substring( 15, 16 ).trim() );
        respRec.addData( "sys_EndTime", datHeader.substring( 16, 28 ).trim() );
        
        int numberOfResponses = 0;
        
        try
        {
            numberOfResponses = Integer.parseInt( datHeader.substring( 28, 36 ).trim() );
        }
        catch ( NumberFormatException ex )
        {
            throw new SawtoothException(
                    "The data file is corrupt.  The following respondent header on line "
                            + currentLine
                            + " contains a non-numeric value for the number of responses field.", ex );
        }
        
        respRec.addData( "sys_NumResponses", numberOfResponses );
        respRec.addData( "sys_PasswordChecksum", datHeader.substring( 36, 44 ).trim() );
        respRec.addData( "sys_StartTime", datHeader.substring( 44, 56 ).trim() );
        respRec.addData( "sys_RestartQuestion", datHeader.substring( 56 ).trim() );
        return numberOfResponses;
    }

    /**
     * Version 1 places user name (4-15) and password (16-23) before the base-36 respondent number
     * (24-31). The remaining fields follow in the same order as version 2, shifted 20 columns
     * right, so the restart question starts at 76.
     */
    private int handleVersion1Header( String datHeader, RespondentRecord respRec ) throws SawtoothException
    {
        respRec.addData( "sys_DataFileVersion", 1 );
        respRec.addData( "sys_UserName", datHeader.substring( 4, 16 ).trim() );
        respRec.addData( "sys_Password", datHeader.substring( 16, 24 ).trim() );
        
        String alphaRespNum = datHeader.substring( 24, 32 ).trim();
        
        respRec.setAlphaRespNum( alphaRespNum );
        respRec.addData( "sys_RespNum", convertBase36ToDecimal( alphaRespNum ) );
        respRec.addData( "sys_DispositionCode", datHeader.substring( 32, 35 ).trim() );
        respRec.addData( "sys_RespStatus", datHeader.substring( 35, 36 ).trim() );
        respRec.addData( "sys_EndTime", datHeader.substring( 36, 48 ).trim() );
        
        int numberOfResponses = 0;
        
        try
        {
            numberOfResponses = Integer.parseInt( datHeader.substring( 48, 56 ).trim() );
        }
        catch ( NumberFormatException ex )
        {
            throw new SawtoothException(
                    "The data file is corrupt.  The following respondent header on line "
                            + currentLine
                            + " contains a non-numeric value for the number of responses field.", ex );
        }
        
        respRec.addData( "sys_NumResponses", numberOfResponses );
        respRec.addData( "sys_PasswordChecksum", datHeader.substring( 56, 64 ).trim() );
        respRec.addData( "sys_StartTime", datHeader.substring( 64, 76 ).trim() );
        respRec.addData( "sys_RestartQuestion", datHeader.substring( 76 ).trim() );
        return numberOfResponses;
    }
    
    /**
     * The unversioned layout has no version prefix: user name 0-11, password 12-19, and a
     * 4-character base-36 respondent number 20-23. The 4-character status field 24-27 is followed
     * by end time 28-39, response count 40-43, checksum 44-51, and start time from 52 to the end.
     * No restart question is stored for this layout.
     */
    private int handleUnversionedHeader( String datHeader, RespondentRecord respRec ) throws SawtoothException
    {
        respRec.addData( "sys_DataFileVersion", 0 );
        
        respRec.addData( "sys_UserName", datHeader.substring( 0, 12 ).trim() );
        respRec.addData( "sys_Password", datHeader.substring( 12, 20 ).trim() );
        
        String alphaRespNum = datHeader.substring( 20, 24 ).trim();
        
        respRec.setAlphaRespNum( alphaRespNum );
        respRec.addData( "sys_RespNum", convertBase36ToDecimal( alphaRespNum ) );
        
        String statusField = datHeader.substring( 24, 28 );
        String status = "";
        String dispositionCode = "";
        
        // If the fourth character of the status field is blank, the field holds only a status and
        // the disposition stays empty. Otherwise the first three characters are the disposition
        // and the last one is the status, so "123X" gives disposition "123" and status "X".
        if ( statusField.charAt( 3 ) == ' ' )
        {
            status = statusField.trim();
        }
        else
        {
            status = statusField.substring( 3 ).trim();
            dispositionCode = statusField.substring( 0, 3 ).trim();
        }
        
        respRec.addData( "sys_DispositionCode", dispositionCode );
        respRec.addData( "sys_RespStatus", status );
        respRec.addData( "sys_EndTime", datHeader.substring( 28, 40 ).trim() );
        
        int numberOfResponses = 0;
        
        try
        {
            numberOfResponses = Integer.parseInt( datHeader.substring( 40, 44 ).trim() );
        }
        catch ( NumberFormatException ex )
        {
            throw new SawtoothException(
                    "The data file is corrupt.  The following respondent header on line "
                            + currentLine
                            + " contains a non-numeric value for the number of responses field.", ex );
        }
        
        respRec.addData( "sys_NumResponses", numberOfResponses );
        respRec.addData( "sys_PasswordChecksum", datHeader.substring( 44, 52 ).trim() );
        respRec.addData( "sys_StartTime", datHeader.substring( 52 ).trim() );
        
        return numberOfResponses;
    }
    
    /**
     * Consumes exactly numberOfResponses lines. A file that ends early, or a line with no comma,
     * throws rather than returning a partial record.
     */
    private void readResponses( int numberOfResponses,
            RespondentRecord respRec, int datRecordVersion ) throws SawtoothException
    {
        for ( int responseIndex = 0; responseIndex < numberOfResponses; responseIndex++ )
        {
            String line = null;
            
            try
            {
                line = datFile.readLine();
            }
            catch ( IOException ex )
            {
                String errorMessage = String
                        .format(
                                "An error occurred while trying to read line %d of the data file:  %s",
                                currentLine + 1, ex.getLocalizedMessage() );
                throw new SawtoothException( errorMessage, ex );
            }
            
            if ( line == null )
            {
                throw new SawtoothException(
                        "The last respondent record in the data file is missing lines of data." );
            }
            
            line = line.trim();
            
            currentLine++;
            
            // Only the first comma splits key from value, so "Q1,a,b" stores key "Q1" with value
            // "a,b".
            int commaIndex = line.indexOf( "," );
            
            if ( -1 == commaIndex )
            {
                String respNum = (respRec
                        .dataExists( "sys_RespNum" )) ? respRec
                        .getData( "sys_RespNum" ) : respRec
                        .getAlphaRespNum();
                String errorMessage = String
                        .format(
                                "The data file is corrupt.  Line %d is missing a comma.  (Respondent %s)",
                                currentLine, respNum );
                throw new SawtoothException( errorMessage );
            }
            
            // A line that ends in its comma has an empty answer and stores nothing, so that key is
            // simply absent from the record rather than present as an empty string.
            if ( commaIndex != line.length() - 1 )
            {
                String key = line.substring( 0, commaIndex ).trim();
                String value = line.substring( commaIndex + 1 ).trim();
                
                // The cleanup step is run only when a NUL character is present.
                if ( value.indexOf( 0 ) > -1 )
                {
                    value = cleanAnswer( value );
                }
                
                // Duplicate keys are checked only when assertions are enabled. Without assertions,
                // the outcome of a repeated key depends on RespondentRecord.addData.
                assert !respRec.dataExists( key );
                respRec.addData( key, value );
            }
        }
        
        // Version 4 records end with one separator line that must be blank. Reaching end of file
        // here instead is accepted, so the last record in a file needs no trailing blank line.
        if ( datRecordVersion >= 4 )
        {
            String line = null;
            
            try
            {
                line = datFile.readLine();
            }
            catch ( IOException ex )
            {
                String errorMessage = String
                        .format(
                                "An error occurred while trying to read line %d of the data file",
                                currentLine + 1 );
                throw new SawtoothException( errorMessage, ex );
            }
            
            if ( line == null )
            {
                return;
            }
            
            line = line.trim();
            
            currentLine++;
            
            // Trimming before this test means a separator line made only of whitespace still
            // counts as blank.
            if ( !line.isEmpty() )
            {
                String respNum = (respRec
                        .dataExists( "sys_RespNum" )) ? respRec
                        .getData( "sys_RespNum" ) : respRec
                        .getAlphaRespNum();
                String errorMessage = String
                        .format(
                                "The data file is corrupt.  Line %d should be blank.  (Respondent %s)",
                                currentLine, respNum );
                throw new SawtoothException( errorMessage );
            }
        }
    }
}
