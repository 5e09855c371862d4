package com.daldalia.ssiwebdatacleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Needs a display: run under xvfb-run where there is none.
public class DataCleanerUITest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void windowStarts() throws Exception
  {
    // Array holder, since the lambda cannot assign a local variable.
    final DataCleanerUI[] window = new DataCleanerUI[1];

    // Swing components are built and changed on the event dispatch thread.
    EventQueue.invokeAndWait(() -> window[0] = new DataCleanerUI());

    assertEquals("Sawtooth Software SSI Web Data File Cleaner 1.5.0", window[0].getTitle());
    window[0].dispose();
  }

  @Test
  public void cleanFileStopsWhenFilterFileCannotBeOpened() throws Exception
  {
    final DataCleanerUI[] window = new DataCleanerUI[1];
    final File datFile = DatFileAnalyzerTest.write(folder, "survey.dat", DatFileAnalyzerTest.DAT_FILE.getBytes());
    // A folder stands where the filter file should be, so opening it fails.
    final File filterFile = folder.newFolder("filter.csv");

    EventQueue.invokeAndWait(() -> window[0] = new DataCleanerUI());

    final JButton cleanFileButton = (JButton) field(window[0], "cleanFileButton");

    EventQueue.invokeAndWait(() ->
    {
      ((JLabel) field(window[0], "filenameValueLabel")).setText(datFile.getAbsolutePath());
      ((JCheckBox) field(window[0], "useFilterCheckBox")).setSelected(true);
      ((JComboBox) field(window[0], "fieldName1ComboBox")).addItem("zip");
      ((JTextField) field(window[0], "filterFilenameTextField")).setText(filterFile.getAbsolutePath());
      // doClick does nothing on a disabled button.
      cleanFileButton.setEnabled(true);
    });
    // invokeLater, not invokeAndWait: the click shows a modal error dialog and would not return
    // until it closes, so the test thread must stay free to find it.
    EventQueue.invokeLater(cleanFileButton::doClick);

    JDialog dialog = null;

    // Polls every 50 ms for up to 200 tries, about 10 seconds.
    for (int tries = 0; dialog == null && tries < 200; tries++)
    {
      Thread.sleep(50);

      for (Window shown : Window.getWindows())
        if (shown instanceof JDialog && shown.isShowing())
          dialog = (JDialog) shown;
    }

    // The option pane is the dialog's first content child. Disposing the dialog afterwards lets
    // the click return.
    String message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage().toString();
    EventQueue.invokeAndWait(dialog::dispose);
    EventQueue.invokeAndWait(window[0]::dispose);

    assertTrue(message, message.startsWith("The following error occurred while reading the filter file:"));
    // Cleaning stops before the data file is backed up.
    assertFalse(new File(folder.getRoot(), "survey.dat.bak 001").exists());
  }

  /**
   * Reads a private field. Reflective failures become an AssertionError, so the helper works
   * inside Runnable lambdas, which cannot throw checked exceptions.
   */
  private static Object field(DataCleanerUI window, String name)
  {
    try
    {
      Field field = DataCleanerUI.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(window);
    } catch (ReflectiveOperationException ex)
    {
      throw new AssertionError(ex);
    }
  }
}
