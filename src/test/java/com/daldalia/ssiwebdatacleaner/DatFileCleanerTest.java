/*
 * Runs DatFileCleaner end to end on the DAT_FILE and CSV_FILE fixtures shared from
 * DatFileAnalyzerTest. It checks the rewritten file, the backup left beside it and the count of
 * deleted respondents. It also checks that DatFileFilter rejects a filter row of the wrong width.
 * readRespondents reads results back through DatFileReader and flattens each record into one
 * string.
 */
package com.daldalia.ssiwebdatacleaner;

import static com.daldalia.ssiwebdatacleaner.DatFileAnalyzerTest.CSV_FILE;
import static com.daldalia.ssiwebdatacleaner.DatFileAnalyzerTest.DAT_FILE;
import static com.daldalia.ssiwebdatacleaner.DatFileAnalyzerTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.daldalia.ssiweb.DatFileReader;
import com.daldalia.ssiweb.RespondentRecord;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatFileCleanerTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void cleansDatFile() throws Exception
  {
    DatFileFilter filter = new DatFileFilter();
    // Filter rows are matched column by column against these fields, zip first and age second.
    filter.setFieldNames("zip", "age");
    // The space in "222, 40" does not stop respondent 1002 from matching, as the keep result
    // shows.
    filter.loadFilterFile(write(folder, "filter.csv", "111,30\n222, 40\n".getBytes()));

    File keepFile = write(folder, "keep.dat", DAT_FILE.getBytes());
    DatFileCleaner cleaner = new DatFileCleaner();
    cleaner.setFilterFile(filter);
    cleaner.setFilterType(FilterType.KeepFilter);
    cleaner.setRemoveDuplicates(true);
    // With a keep filter and duplicate removal, 1001 and 1002 match the filter and the second 1001
    // is dropped as a repeat. 1003 (zip 111, age 50) matches no row, so 2 respondents are deleted.
    cleaner.clean(keepFile);

    // Before rewriting, the cleaner saves the untouched input under this backup name.
    assertArrayEquals(DAT_FILE.getBytes(), Files.readAllBytes(new File(folder.getRoot(), "keep.dat.bak 001").toPath()));
    assertEquals("1001 202601011205 111 30 a Q9;1002 202601011210 222 40 b Q9;", readRespondents(keepFile));
    assertEquals(2, cleaner.getNumRespondentsDeleted());

    File deleteFile = write(folder, "delete.dat", DAT_FILE.getBytes());
    cleaner = new DatFileCleaner();
    cleaner.setFilterFile(filter);
    // A delete filter without duplicate removal removes every respondent that matches a row, both
    // 1001 records included, leaving only 1003.
    cleaner.setFilterType(FilterType.DeleteFilter);
    cleaner.clean(deleteFile);

    // The one respondent left is written back exactly as it stood, its answers in file order.
    assertEquals(DAT_FILE.substring(DAT_FILE.indexOf("4   1003")).replace("\n", System.lineSeparator()),
        new String(Files.readAllBytes(deleteFile.toPath())));
  }

  @Test
  public void cleansCsvFile() throws Exception
  {
    File csvFile = write(folder, "survey.csv", CSV_FILE.getBytes("UTF-8"));
    DatFileCleaner cleaner = new DatFileCleaner();
    cleaner.setFilterType(FilterType.KeepFilter);
    cleaner.setRemoveDuplicates(true);
    // With no filter file, only the repeat of respondent 1 is removed. The output keeps the byte
    // order mark and the quoting, gives the short row "3,E3" an empty q1, and drops the trailing
    // blank line.
    cleaner.clean(csvFile);

    assertEquals("\uFEFFsys_RespNum,sys_EndTime,q1\n1,E1,\"x, y\"\n2,E2,Zo\u00EB\n3,E3,\n4,E4,\"say \"\"hi\"\"\"\n",
        new String(Files.readAllBytes(csvFile.toPath()), "UTF-8"));
  }

  @Test
  public void rejectsFilterRowWithWrongColumnCount() throws Exception
  {
    DatFileFilter filter = new DatFileFilter();
    filter.setFieldNames("zip", "age");

    try
    {
      // Row 2 has one column against two field names, so loading fails on it.
      filter.loadFilterFile(write(folder, "filter.csv", "111,30\n222\n".getBytes()));
      fail("The filter file was loaded.");
    } catch (Exception ex)
    {
      assertEquals("Invalid filter file format on line 2.  There should have been 2 column(s).", ex.getMessage());
    }
  }

  private String readRespondents(File datFile) throws Exception
  {
    DatFileReader reader = new DatFileReader();
    reader.open(datFile);

    StringBuilder respondents = new StringBuilder();

    for (RespondentRecord respRec = reader.read(); respRec != null; respRec = reader.read())
    {
      // Values are joined by spaces and each respondent ends with a semicolon, so the string also
      // shows the order and number of respondents.
      for (String fieldName : new String[] { "sys_RespNum", "sys_EndTime", "zip", "age", "q1" })
        respondents.append(respRec.getData(fieldName)).append(' ');

      respondents.append(respRec.getData("sys_RestartQuestion")).append(';');
    }

    reader.close();
    return respondents.toString();
  }
}
