/*
 * Rewrites a respondent data file in place. The original is renamed to a numbered backup, records
 * are read back from the backup, and only those passing the duplicate and filter checks are
 * written to the original path. The setters configure the run and belong before clean; the three
 * counters are never reset, so they add up across calls.
 */
package com.daldalia.ssiwebdatacleaner;

import com.daldalia.ssiweb.CsvFileReader;
import com.daldalia.ssiweb.CsvFileWriter;
import com.daldalia.ssiweb.DatFileReader;
import com.daldalia.ssiweb.DatFileWriter;
import com.daldalia.ssiweb.IFileReader;
import com.daldalia.ssiweb.IFileWriter;
import com.daldalia.ssiweb.RespondentRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class DatFileCleaner
{
  public void setFilterFile(DatFileFilter filterFile)
  {
    this.filterFile = filterFile;
  }

  public void setFilterType(FilterType filterType)
  {
    this.filterType = filterType;
  }

  public void setRemoveDuplicates(boolean removeDuplicates)
  {
    this.removeDuplicates = removeDuplicates;
  }

  public void clean(File file) throws FileNotFoundException, IOException, Exception
  {
    File backupFile = createBackupFile(file);

    IFileReader dirtyFile;

    IFileWriter cleanFile;

    if (file.toString().endsWith(".csv"))
    {
      dirtyFile = new CsvFileReader();

      dirtyFile.open(backupFile);

      CsvFileReader dirtyCsv = (CsvFileReader) dirtyFile;

      // The writer takes the reader's headers and UTF-8 BOM flag so the cleaned CSV keeps the same
      // columns and marker, which is why the reader must be opened before the writer is built.
      cleanFile = new CsvFileWriter(dirtyCsv.getHeaders(), dirtyCsv.getUtf8Bom());
      cleanFile.open(file);
    } else
    {
      dirtyFile = new DatFileReader();
      dirtyFile.open(backupFile);
      cleanFile = new DatFileWriter();
      cleanFile.open(file);
    }

    RespondentRecord respRec;

    Set<String> respIds = new HashSet<String>();

    while ((respRec = dirtyFile.read()) != null)
    {
      boolean includeResp = true;

      String respId = respRec.getData("sys_RespNum") + "_" + respRec.getData("sys_EndTime");

      if (respIds.contains(respId))
      {
        if (removeDuplicates)
          includeResp = false;
        else
          numDuplicateRespondentsIncluded++;
      } else
        respIds.add(respId);

      // A KeepFilter drops respondents that match no filter row, and a DeleteFilter drops those
      // that match one; with a null filterType neither branch drops anything.
      if (includeResp && (filterFile != null))
      {
        if (filterFile.respondentInFilter(respRec))
        {
          if (filterType == FilterType.DeleteFilter)
            includeResp = false;
        } else
        {
          if (filterType == FilterType.KeepFilter)
            includeResp = false;
        }
      }

      if (includeResp)
      {
        cleanFile.write(respRec);
        numRespondentsIncluded++;
      } else
        numRespondentsDeleted++;
    }

    dirtyFile.close();
    cleanFile.close();
  }

  public int getNumDuplicateRespondentsIncluded()
  {
    return numDuplicateRespondentsIncluded;
  }

  public int getNumRespondentsDeleted()
  {
    return numRespondentsDeleted;
  }

  public int getNumRespondentsIncluded()
  {
    return numRespondentsIncluded;
  }

  // ---- private ----

  private File createBackupFile(File originalFile) throws Exception
  {
    int backupNumber = 1;

    File backupFile;

    do
    {
      // Tries name.bak 001, then name.bak 002 and so on, taking the first path not already on
      // disk.
      backupFile = new File(String.format(originalFile.getAbsolutePath() + ".bak %1$03d", backupNumber++));
    } while (backupFile.exists());

    // Renaming frees the original path for the cleaned output; if the rename fails, clean stops
    // before anything is written.
    if (!originalFile.renameTo(backupFile))
      throw new Exception("Unable to create the backup file (file rename failed).");

    return backupFile;
  }

  private DatFileFilter filterFile;

  private FilterType filterType;

  private int numDuplicateRespondentsIncluded;

  private int numRespondentsIncluded;

  private int numRespondentsDeleted;

  private boolean removeDuplicates;
}
