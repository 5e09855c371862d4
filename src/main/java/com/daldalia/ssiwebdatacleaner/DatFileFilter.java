/*
 * Holds rows of values, loaded from a CSV file, for a fixed list of field names, and reports
 * whether a respondent's values in those fields equal any one row. setFieldNames must come before
 * loadFilterFile, which checks each row's column count against it, and before respondentInFilter.
 */
package com.daldalia.ssiwebdatacleaner;

import au.com.bytecode.opencsv.CSVReader;

import com.daldalia.ssiweb.RespondentRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class DatFileFilter
{
  public void loadFilterFile(File filterFile) throws FileNotFoundException, IOException, Exception
  {
    assert (fieldNames != null);

    filters = new ArrayList<String[]>();

    CSVReader filterReader = new CSVReader(new BufferedReader(new FileReader(filterFile)));

    try
    {
      int lineNumber = 0;

      String[] fieldValues;

      while ((fieldValues = filterReader.readNext()) != null)
      {
        lineNumber++;

        if (fieldValues.length != fieldNames.length)
          throw new Exception("Invalid filter file format on line " + lineNumber + ".  There should have been " + fieldNames.length + " column(s).");

        for (int fieldIndex = 0; fieldIndex < fieldValues.length; fieldIndex++)
        {
          // Filter values are trimmed but respondent values are not, and the comparison is exact,
          // so a respondent value with surrounding spaces never matches.
          fieldValues[fieldIndex] = fieldValues[fieldIndex].trim();
        }

        filters.add(fieldValues);
      }
    } finally
    {
      filterReader.close();
    }
  }

  public boolean respondentInFilter(RespondentRecord respRec)
  {
    String[] respValues = new String[fieldNames.length];

    for (int fieldIndex = 0; fieldIndex < fieldNames.length; fieldIndex++)
    {
      // A respondent lacking any one filter field is treated as not in the filter.
      if (!respRec.dataExists(fieldNames[fieldIndex]))
        return false;
      else
        respValues[fieldIndex] = respRec.getData(fieldNames[fieldIndex]);
    }

    ListIterator<String[]> filtersIter = filters.listIterator();

    while (filtersIter.hasNext())
    {
      String[] filterValues = filtersIter.next();

      boolean isMatch = true;

      // Every column must match. With fields {sys_RespNum} and rows 5 and 8, a respondent numbered
      // 8 fails row 5, matches row 8 and returns true.
      for (int fieldIndex = 0; fieldIndex < fieldNames.length; fieldIndex++)
      {
        if (!respValues[fieldIndex].equals(filterValues[fieldIndex]))
        {
          isMatch = false;
          break;
        }
      }

      if (isMatch)
        return true;
    }

    return false;
  }

  public void setFieldNames(String... fieldNames)
  {
    this.fieldNames = fieldNames;
  }

  // ---- private ----

  private String[] fieldNames;

  private List<String[]> filters;
}
