/*
 * Chooses whether DatFileCleaner keeps or deletes respondents matched by the filter.
 */
package com.daldalia.ssiwebdatacleaner;

public enum FilterType
{
  KeepFilter, DeleteFilter
}
