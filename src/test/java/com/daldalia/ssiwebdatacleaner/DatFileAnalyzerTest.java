package com.daldalia.ssiwebdatacleaner;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatFileAnalyzerTest
{
  // Four version 4 respondents; the third repeats the first one's sys_RespNum and sys_EndTime.
  static final String DAT_FILE =
      "4   1001     5  4202601011205" + "3       CHK00001202601011100Q9\nzip,111\nage,30\nq1,a\n\n"
      + "4   1002     5  4202601011210" + "3       CHK00002202601011100Q9\nzip,222\nage,40\nq1,b\n\n"
      + "4   1001     5  4202601011205" + "3       CHK00001202601011100Q9\nzip,111\nage,30\nq1,c\n\n"
      + "4   1003     5  4202601011215" + "3       CHK00003202601011100Q9\nzip,111\nage,50\nq1,d\n\n";

  // Starts with the UTF-8 byte order mark and holds a non-ASCII answer; the third row repeats the first one's respondent,
  // the fourth stops short of the headers, the fifth quotes double quotes, and a blank line ends the file.
  static final String CSV_FILE = "\uFEFFsys_RespNum,sys_EndTime,q1\n1,E1,\"x, y\"\n2,E2,Zo\u00EB\n1,E1,c\n3,E3\n4,E4,\"say \"\"hi\"\"\"\n\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void analyzesDatFile() throws Exception
  {
    DatFileAnalyzer analyzer = new DatFileAnalyzer();
    analyzer.analyze(write(folder, "survey.dat", DAT_FILE.getBytes()));

    // The duplicate still counts as a respondent.
    assertEquals(4, analyzer.getNumberOfRespondents());
    assertEquals(1, analyzer.getNumberOfDuplicates());
    // Every header field and every answer name appears once, however many respondents carry it.
    assertEquals(new HashSet<String>(Arrays.asList("sys_DataFileVersion", "sys_RespNum", "sys_DispositionCode",
        "sys_RespStatus", "sys_EndTime", "sys_NumResponses", "sys_PasswordChecksum", "sys_StartTime",
        "sys_RestartQuestion", "zip", "age", "q1")), analyzer.getDataFieldNames());
  }

  @Test
  public void analyzesCsvFileWithByteOrderMark() throws Exception
  {
    DatFileAnalyzer analyzer = new DatFileAnalyzer();
    // Encoded as UTF-8 explicitly, so the byte order mark and the non-ASCII answer reach the file
    // as the same bytes on any platform.
    analyzer.analyze(write(folder, "survey.csv", CSV_FILE.getBytes("UTF-8")));

    // The short row counts as a respondent; the trailing blank line does not.
    assertEquals(5, analyzer.getNumberOfRespondents());
    assertEquals(1, analyzer.getNumberOfDuplicates());
    // Only the header row names fields, and the byte order mark is not taken as part of the first
    // name.
    assertEquals(new HashSet<String>(Arrays.asList("sys_RespNum", "sys_EndTime", "q1")), analyzer.getDataFieldNames());
  }

  static File write(TemporaryFolder folder, String name, byte[] contents) throws Exception
  {
    File file = new File(folder.getRoot(), name);
    Files.write(file.toPath(), contents);
    return file;
  }
}
