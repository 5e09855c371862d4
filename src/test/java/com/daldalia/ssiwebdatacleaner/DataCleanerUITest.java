package com.daldalia.ssiwebdatacleaner;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;

import org.junit.Test;

// Needs a display: run under xvfb-run where there is none.
public class DataCleanerUITest
{
  @Test
  public void windowStarts() throws Exception
  {
    final DataCleanerUI[] window = new DataCleanerUI[1];

    EventQueue.invokeAndWait(() -> window[0] = new DataCleanerUI());

    assertEquals("Sawtooth Software SSI Web Data File Cleaner 1.5.0", window[0].getTitle());
    window[0].dispose();
  }
}
