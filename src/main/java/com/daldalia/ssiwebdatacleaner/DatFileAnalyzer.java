/*
 * Scans one respondent data file and records three results: the total record count, how many
 * records repeat an earlier respondent key, and the set of every field name seen. A name ending in
 * .csv selects the CSV reader; any other name uses the DAT reader. analyze resets all three before
 * reading, so the getters report only the latest run.
 */
package com.daldalia.ssiwebdatacleaner;

import com.daldalia.SawtoothException;
import com.daldalia.ssiweb.CsvFileReader;
import com.daldalia.ssiweb.DatFileReader;
import com.daldalia.ssiweb.IFileReader;
import com.daldalia.ssiweb.RespondentRecord;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DatFileAnalyzer
{
  public void analyze(File fileName) throws SawtoothException, IOException
  {
    initialize();

    Set<String> respIds = new HashSet<String>();

    IFileReader fileReader;

    if (fileName.toString().endsWith(".csv"))
      fileReader = new CsvFileReader();
    else
      fileReader = new DatFileReader();

    fileReader.open(fileName);

    RespondentRecord respRec = fileReader.read();

    while (respRec != null)
    {
      numberOfRespondents++;

      // The key joins respondent number and end time. For example, two records with sys_RespNum 12
      // and sys_EndTime 900 both give 12_900, so the second record and any later copy each add one
      // to the duplicate count.
      String respId = respRec.getData("sys_RespNum") + "_" + respRec.getData("sys_EndTime");

      if (respIds.contains(respId))
        numberOfDuplicateRespondents++;
      else
        respIds.add(respId);

      Iterator<Map.Entry<String, String>> entries = respRec.iterator();

      while (entries.hasNext())
      {
        Map.Entry<String, String> entry = entries.next();
        String dataFieldName = entry.getKey();

        if (!dataFieldNames.contains(dataFieldName))
          dataFieldNames.add(dataFieldName);
      }

      respRec = fileReader.read();
    }

    fileReader.close();
  }

  public Set<String> getDataFieldNames()
  {
    // Returns the live set, which the next analyze call clears and refills.
    return dataFieldNames;
  }

  public int getNumberOfDuplicates()
  {
    return numberOfDuplicateRespondents;
  }

  public int getNumberOfRespondents()
  {
    return numberOfRespondents;
  }

  // ---- private ----

  private void initialize()
  {
    dataFieldNames.clear();
    numberOfDuplicateRespondents = 0;
    numberOfRespondents = 0;
  }

  private final Set<String> dataFieldNames = new HashSet<String>();

  private int numberOfDuplicateRespondents;

  private int numberOfRespondents;
}
