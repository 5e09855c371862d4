/*
 * Checks that DatFileReader can read version 4, version 3 and unversioned respondent headers from
 * one file. It also checks that DatFileWriter's output reads back with the same field values, and
 * that corrupt input gives exact error messages. Each test writes its text into a temporary folder
 * with write, then parses it with readAll, which collects records until read returns null.
 */
package com.daldalia.ssiweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.daldalia.SawtoothException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatFileFormatTest
{
    // A version 4 record (its header one space past 64 characters), a version 3 record and an unversioned one.
    private static final String MIXED_VERSIONS =
            "4   1001     5  4202601011200" + "2       CHK00001202601011100Q123456 \n"
            + "q1,a\nq2,b\n\n"
            + "3         1Z5  4202601021200" + "1       CHK00002202601021100\n"
            + "q1,c\n"
            + "alice       secret    2A0054202601031200" + "1   CHK00003202601031100\n"
            + "q1,d\n";
    
    /**
     * Gives each test a fresh folder, so the fixed names mixed.dat and corrupt.dat never meet a
     * file left by another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    
    @Test
    public void readsEachHeaderVersion() throws Exception
    {
        List<RespondentRecord> respondents = readAll( write( "mixed.dat", MIXED_VERSIONS ) );
        
        // Each header has its own layout, so the reader has to pick the layout record by record
        // inside a single file.
        assertEquals( 3, respondents.size() );
        
        RespondentRecord current = respondents.get( 0 );
        assertEquals( "4", current.getData( "sys_DataFileVersion" ) );
        assertEquals( "1001", current.getData( "sys_RespNum" ) );
        assertEquals( "202601011200", current.getData( "sys_EndTime" ) );
        assertEquals( "Q123456", current.getData( "sys_RestartQuestion" ) );
        assertEquals( "b", current.getData( "q2" ) );
        
        RespondentRecord version3 = respondents.get( 1 );
        // The version 3 header holds the alphanumeric number 1Z, and the reader is expected to
        // give sys_RespNum as 71 alongside it.
        assertEquals( "1Z", version3.getAlphaRespNum() );
        assertEquals( "71", version3.getData( "sys_RespNum" ) );
        assertEquals( "4", version3.getData( "sys_RespStatus" ) );
        assertEquals( "202601021100", version3.getData( "sys_StartTime" ) );
        assertEquals( "c", version3.getData( "q1" ) );
        
        RespondentRecord unversioned = respondents.get( 2 );
        // A header with no version field is reported as version 0, and its user name and password
        // are taken from the start of the header.
        assertEquals( "0", unversioned.getData( "sys_DataFileVersion" ) );
        assertEquals( "alice", unversioned.getData( "sys_UserName" ) );
        assertEquals( "secret", unversioned.getData( "sys_Password" ) );
        assertEquals( "82", unversioned.getData( "sys_RespNum" ) );
        assertEquals( "005", unversioned.getData( "sys_DispositionCode" ) );
        assertEquals( "4", unversioned.getData( "sys_RespStatus" ) );
        assertEquals( "202601031100", unversioned.getData( "sys_StartTime" ) );
        assertEquals( "d", unversioned.getData( "q1" ) );
    }
    
    @Test
    public void writtenFileReadsBackTheSameRespondents() throws Exception
    {
        // Every record from the mixed file goes through one writer, so all three come out as
        // version 4 records.
        List<RespondentRecord> originals = readAll( write( "mixed.dat", MIXED_VERSIONS ) );
        File copyFile = folder.newFile( "copy.dat" );
        DatFileWriter writer = new DatFileWriter();
        writer.open( copyFile );
        
        for ( RespondentRecord respRec : originals )
        {
            writer.write( respRec );
        }
        
        writer.close();
        List<RespondentRecord> copies = readAll( copyFile );
        
        assertEquals( originals.size(), copies.size() );
        // The unversioned record has no sys_RestartQuestion, so the writer leaves that column
        // blank and it reads back as an empty string.
        assertEquals( "", copies.get( 2 ).getData( "sys_RestartQuestion" ) );
        
        for ( int i = 0; i < originals.size(); i++ )
        {
            assertEquals( "4", copies.get( i ).getData( "sys_DataFileVersion" ) );
            
            for ( Map.Entry<String, String> field : originals.get( i ) )
            {
                // sys_DataFileVersion is always 4 in the copy. sys_NumResponses is recounted from
                // the fields outside the writer's header list, which include the unversioned
                // record's sys_UserName and sys_Password. For these reasons neither field is
                // compared.
                if ( !field.getKey().equals( "sys_DataFileVersion" ) && !field.getKey().equals( "sys_NumResponses" ) )
                {
                    // Passing the field name as the message shows which field failed to come back
                    // unchanged.
                    assertEquals( field.getKey(), field.getValue(), copies.get( i ).getData( field.getKey() ) );
                }
            }
        }
    }
    
    @Test
    public void reportsCorruptFiles() throws Exception
    {
        assertReadFails( "4   1001     5  4202601011200" + "1       CHK00001202601011100\nno comma here\n\n",
                "The data file is corrupt.  Line 2 is missing a comma.  (Respondent 1001)" );
        // The unknown version digit 9 is rejected, and the message quotes the whole header after
        // two CR LF pairs.
        assertReadFails( "9   1001     5  4202601011200" + "0       CHK00001202601011100\n",
                "The data file is corrupt.  The following respondent header on line 1 contains an invalid version number:\r\n\r\n"
                + "9   1001     5  4202601011200" + "0       CHK00001202601011100" );
    }
    
    /**
     * The test fails if reading succeeds, and any exception other than SawtoothException also
     * escapes and fails it.
     */
    private void assertReadFails( String text, String message ) throws Exception
    {
        try
        {
            readAll( write( "corrupt.dat", text ) );
            fail( "The corrupt file was read." );
        }
        catch ( SawtoothException ex )
        {
            assertEquals( message, ex.getMessage() );
        }
    }
    
    private File write( String name, String text ) throws Exception
    {
        File file = new File( folder.getRoot(), name );
        // This uses the platform's default charset, which is enough because every test text here
        // is ASCII.
        Files.write( file.toPath(), text.getBytes() );
        return file;
    }
    
    private List<RespondentRecord> readAll( File file ) throws Exception
    {
        DatFileReader reader = new DatFileReader();
        List<RespondentRecord> respondents = new ArrayList<>();
        reader.open( file );
        
        try
        {
            // read returns null after the last record, which ends the loop.
            for ( RespondentRecord respRec = reader.read(); respRec != null; respRec = reader.read() )
            {
                respondents.add( respRec );
            }
        }
        finally
        {
            // Closing in finally releases the file even when read throws, as it does in
            // reportsCorruptFiles.
            reader.close();
        }
        
        return respondents;
    }
}
