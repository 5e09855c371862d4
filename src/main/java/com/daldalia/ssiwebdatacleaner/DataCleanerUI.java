/*
 * Runs a Swing window that opens a respondent data file, shows its respondent, field and duplicate
 * counts, and then cleans the file using an optional keep-or-delete filter based on up to three
 * data fields and a filter file. Opening a file passes it to DatFileAnalyzer. The analyzer's field
 * names fill all three field combo boxes in one shared sorted order, and its counts fill the
 * labels. Cleaning validates the form, builds a DatFileFilter when filtering is on, configures and
 * runs a DatFileCleaner, and writes the cleaner's counts back into the labels. Which controls are
 * enabled comes from setFileOpened and refreshFilterControls, which read the state of the filter
 * checkboxes. Analysis and cleaning both run on the Swing event thread, so the window is blocked
 * until each call returns.
 */
package com.daldalia.ssiwebdatacleaner;

import com.daldalia.SawtoothException;

import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 *
 * @version 1.5.0
 */
public class DataCleanerUI extends javax.swing.JFrame {
    /**
     * Shown in the title bar with BUILD_VERSION appended after it. The version string carries its
     * own leading space, so plain concatenation separates the two.
     */
    private static final String FORM_TITLE = "Sawtooth Software SSI Web Data File Cleaner";
    private static final String BUILD_VERSION = " 1.5.0";
    
    /**
     * Creates new form DataCleanerUI
     */
    public DataCleanerUI() {
        // Loads the frame icon from a classpath resource, so the image must be packaged at this
        // path next to the classes.
        setIconImage(new ImageIcon(getClass().getResource("/com/daldalia/ssiwebdatacleaner/resources/DataCleanerIcon.png")).getImage());
        initComponents();
        // Must run after initComponents, because setFileOpened reads and changes the components it
        // creates. Starts the form in the no-file state: it replaces the label and path texts set
        // in initComponents and disables cleaning, filtering and the duplicate controls until a
        // file is opened.
        setFileOpened(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        datFileInfoPanel = new javax.swing.JPanel();
        openFileButton = new javax.swing.JButton();
        filenameLabel = new javax.swing.JLabel();
        filenameValueLabel = new javax.swing.JLabel();
        numRespsLabel = new javax.swing.JLabel();
        numRespsValueLabel = new javax.swing.JLabel();
        numFieldsLabel = new javax.swing.JLabel();
        numFieldsValueLabel = new javax.swing.JLabel();
        closeButton = new javax.swing.JButton();
        filterPanel = new javax.swing.JPanel();
        filterTypeComboBox = new javax.swing.JComboBox<>();
        instruction1Label = new javax.swing.JLabel();
        fieldName1ComboBox = new javax.swing.JComboBox<>();
        instruction2Label = new javax.swing.JLabel();
        filterFilenameButton = new javax.swing.JButton();
        filterFilenameTextField = new javax.swing.JTextField();
        includeField2CheckBox = new javax.swing.JCheckBox();
        fieldName2ComboBox = new javax.swing.JComboBox<>();
        instruction3Label = new javax.swing.JLabel();
        includeField3CheckBox = new javax.swing.JCheckBox();
        fieldName3ComboBox = new javax.swing.JComboBox<>();
        instruction4Label = new javax.swing.JLabel();
        instruction5Label = new javax.swing.JLabel();
        useFilterCheckBox = new javax.swing.JCheckBox();
        cleanFileButton = new javax.swing.JButton();
        duplicatesPanel = new javax.swing.JPanel();
        numDuplicatesLabel = new javax.swing.JLabel();
        numDuplicatesValueLabel = new javax.swing.JLabel();
        deleteDuplicatesCheckBox = new javax.swing.JCheckBox();

        // Closing the window ends the whole JVM, the same as the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(FORM_TITLE + BUILD_VERSION);

        datFileInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("SSI Web Data File"));

        openFileButton.setText("Open File...");
        openFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFileButtonActionPerformed(evt);
            }
        });

        filenameLabel.setText("Filename:");

        // This path text, like the counts below, appears only until the constructor's
        // setFileOpened(false) call overwrites it. Real values come from
        // openFileButtonActionPerformed.
        filenameValueLabel.setText("C:\\My Studies\\AAAA\\AAAAdat.dat");
        // The 80-pixel maximum does not limit the label's width on screen. The horizontal layout
        // below adds it with an explicit maximum of Short.MAX_VALUE, which GroupLayout uses in
        // place of the component's own maximum, so long paths can widen it.
        filenameValueLabel.setMaximumSize(new java.awt.Dimension(80, 14));
        filenameValueLabel.setMinimumSize(new java.awt.Dimension(20, 14));

        numRespsLabel.setText("Number of Respondents:");

        numRespsValueLabel.setText("341");

        numFieldsLabel.setText("Number of Data Fields:");

        numFieldsValueLabel.setText("95");

        javax.swing.GroupLayout datFileInfoPanelLayout = new javax.swing.GroupLayout(datFileInfoPanel);
        datFileInfoPanel.setLayout(datFileInfoPanelLayout);
        // Captions and values form two columns, indented 10 pixels under the Open button. Only the
        // filename value stretches, from a preferred width of 450 pixels.
        datFileInfoPanelLayout.setHorizontalGroup(
            datFileInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(datFileInfoPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(datFileInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(openFileButton)
                    .addGroup(datFileInfoPanelLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(datFileInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(numRespsLabel)
                            .addComponent(filenameLabel)
                            .addComponent(numFieldsLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(datFileInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(numFieldsValueLabel)
                            .addComponent(numRespsValueLabel)
                            .addComponent(filenameValueLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Rows stack as button, filename, respondents, then fields. Each caption shares a baseline
        // with its value, and any extra height goes to the bottom gap.
        datFileInfoPanelLayout.setVerticalGroup(
            datFileInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(datFileInfoPanelLayout.createSequentialGroup()
                .addComponent(openFileButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(datFileInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(filenameLabel)
                    .addComponent(filenameValueLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(datFileInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(numRespsValueLabel)
                    .addComponent(numRespsLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(datFileInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(numFieldsValueLabel)
                    .addComponent(numFieldsLabel))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        filterPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Filter"));

        // Index 0 means keep and index 1 means delete. cleanFileButtonActionPerformed maps the
        // selected index, not the text, to a FilterType, so reordering these entries changes their
        // meaning.
        filterTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Keep", "Delete" }));

        instruction1Label.setText("all respondents with");

        // These entries, like those of the other two field combos, are replaced with the data
        // file's field names once a file is opened.
        fieldName1ComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "UserName", "Item 2", "Item 3", "Item 4" }));

        instruction2Label.setText("in column 1");

        filterFilenameButton.setText("Browse...");
        filterFilenameButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filterFilenameButtonActionPerformed(evt);
            }
        });

        filterFilenameTextField.setText("C:\\My Studies\\S001 User Names.csv");

        // Ticking this adds a second filter column. Through refreshFilterControls it also enables
        // the column-2 combo and the column-3 checkbox.
        includeField2CheckBox.setText("and");
        includeField2CheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        includeField2CheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        includeField2CheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                includeField2CheckBoxActionPerformed(evt);
            }
        });

        fieldName2ComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Age", "Item 2", "Item 3", "Item 4" }));

        instruction3Label.setText("in column 2");

        // This checkbox is enabled only while column 2 is ticked, but disabling it does not untick
        // it.
        includeField3CheckBox.setText("and");
        includeField3CheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        includeField3CheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        includeField3CheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                includeField3CheckBoxActionPerformed(evt);
            }
        });

        fieldName3ComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "", "Item 2", "Item 3", "Item 4" }));

        instruction4Label.setText("in column 3");

        instruction5Label.setText("of the following filter file:");

        // Master switch for filtering. While it is unticked, every other control in this panel is
        // disabled and the Clean handler builds no filter.
        useFilterCheckBox.setText("Use Filter");
        useFilterCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useFilterCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        useFilterCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useFilterCheckBoxActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout filterPanelLayout = new javax.swing.GroupLayout(filterPanel);
        filterPanel.setLayout(filterPanelLayout);
        // Everything except the Use Filter checkbox is indented 10 pixels, and the column-3 row is
        // indented a further 17 pixels. The filter path field takes all extra width from a
        // preferred width of 491, and the filter type combo is fixed at 72 pixels.
        filterPanelLayout.setHorizontalGroup(
            filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(filterPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(useFilterCheckBox)
                    .addGroup(filterPanelLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, filterPanelLayout.createSequentialGroup()
                                .addComponent(filterFilenameTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(filterFilenameButton))
                            .addGroup(filterPanelLayout.createSequentialGroup()
                                .addComponent(filterTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(instruction1Label))
                            .addGroup(filterPanelLayout.createSequentialGroup()
                                .addGap(17, 17, 17)
                                .addComponent(includeField3CheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(fieldName3ComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(instruction4Label))
                            .addComponent(instruction5Label)
                            .addGroup(filterPanelLayout.createSequentialGroup()
                                .addComponent(includeField2CheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(fieldName2ComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(instruction3Label))
                            .addGroup(filterPanelLayout.createSequentialGroup()
                                .addComponent(fieldName1ComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(instruction2Label)))))
                .addContainerGap())
        );
        // Rows run top to bottom: Use Filter, filter type, columns 1 to 3, the filter file
        // caption, then the path field with its Browse button.
        filterPanelLayout.setVerticalGroup(
            filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(filterPanelLayout.createSequentialGroup()
                .addComponent(useFilterCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(filterTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(instruction1Label))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(fieldName1ComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(instruction2Label))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(includeField2CheckBox)
                    .addComponent(fieldName2ComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(instruction3Label))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(includeField3CheckBox)
                    .addComponent(fieldName3ComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(instruction4Label))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(instruction5Label)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(filterFilenameButton)
                    .addComponent(filterFilenameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        cleanFileButton.setText("Clean File");
        cleanFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cleanFileButtonActionPerformed(evt);
            }
        });

        duplicatesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Duplicate Respondent Records"));

        numDuplicatesLabel.setText("Number of Duplicate Respondent Records:");

        numDuplicatesValueLabel.setText("21");

        deleteDuplicatesCheckBox.setText("Delete Duplicate Respondent Records");
        deleteDuplicatesCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        deleteDuplicatesCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        javax.swing.GroupLayout duplicatesPanelLayout = new javax.swing.GroupLayout(duplicatesPanel);
        duplicatesPanel.setLayout(duplicatesPanelLayout);
        // The trailing gap prefers 374 pixels but may stretch to Short.MAX_VALUE, so the duplicate
        // controls stay left-aligned as the window widens.
        duplicatesPanelLayout.setHorizontalGroup(
            duplicatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(duplicatesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(duplicatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(duplicatesPanelLayout.createSequentialGroup()
                        .addComponent(numDuplicatesLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(numDuplicatesValueLabel))
                    .addComponent(deleteDuplicatesCheckBox))
                .addContainerGap(374, Short.MAX_VALUE))
        );
        duplicatesPanelLayout.setVerticalGroup(
            duplicatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(duplicatesPanelLayout.createSequentialGroup()
                .addGroup(duplicatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(numDuplicatesLabel)
                    .addComponent(numDuplicatesValueLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteDuplicatesCheckBox)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Panels stack top to bottom, with the Clean and Close buttons right-aligned below them.
        // Panels stretch to the frame's width but keep their preferred heights, so extra height
        // becomes empty space under the buttons.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(duplicatesPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(filterPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(datFileInfoPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(cleanFileButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(datFileInfoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(duplicatesPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(closeButton)
                    .addComponent(cleanFileButton))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the frame from the preferred sizes the layouts above compute, so it must come
        // after all of them are set.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only copies the chosen absolute path into the text field. A cancelled dialog leaves the
     * field unchanged, and the file's existence is checked only when Clean File is pressed.
     */
    private void filterFilenameButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filterFilenameButtonActionPerformed
        JFileChooser fc = new JFileChooser();
        int retVal = fc.showOpenDialog(this);
        if (retVal == JFileChooser.APPROVE_OPTION) {
            filterFilenameTextField.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }//GEN-LAST:event_filterFilenameButtonActionPerformed

    /**
     * Each of the three checkbox handlers only recomputes enabled states. The checkbox values
     * themselves are read later, when cleaning.
     */
    private void includeField3CheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_includeField3CheckBoxActionPerformed
        refreshFilterControls();
    }//GEN-LAST:event_includeField3CheckBoxActionPerformed

    private void includeField2CheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_includeField2CheckBoxActionPerformed
        refreshFilterControls();
    }//GEN-LAST:event_includeField2CheckBoxActionPerformed

    private void useFilterCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_useFilterCheckBoxActionPerformed
        refreshFilterControls();
    }//GEN-LAST:event_useFilterCheckBoxActionPerformed

    /**
     * Validates the form and stops at the first problem, showing a warning. Checks run in this
     * order: the data file exists, the filter columns are distinct, the filter file exists, the
     * filter file loads. Where a control is at fault, it receives focus. Only after all checks
     * pass does the method configure and run the cleaner and show its counts.
     */
    private void cleanFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cleanFileButtonActionPerformed
        // The data path is read back from the label text set on open, so that label stores the
        // current file. Existence is checked again because the file may have been moved or deleted
        // since it was opened.
        File datFile = new File(filenameValueLabel.getText());
        if (!datFile.exists()) {
            JOptionPane.showMessageDialog(this, "The specified file does not exist.  Please click 'Open File...' and select another file.", "SSI Web Data Cleaner", JOptionPane.WARNING_MESSAGE);
            return;
        }
        DatFileCleaner cleaner = new DatFileCleaner();
        
        if (useFilterCheckBox.isSelected()) {
            // Make sure that the filter field names are unique.
            if (includeField2CheckBox.isSelected()) {
                // Comparing indices is enough because openFileButtonActionPerformed fills all
                // three combos with the same sorted list, so equal indices mean the same name. For
                // example, with [Age, UserName, sys_RespNum], choosing UserName in columns 1 and 2
                // yields index 1 twice, and the check rejects it.
                if (fieldName1ComboBox.getSelectedIndex() == fieldName2ComboBox.getSelectedIndex()) {
                    JOptionPane.showMessageDialog(this, "Please select unique data field names for column 1 and column 2 of the filter settings.", "SSI Web Data Cleaner", JOptionPane.WARNING_MESSAGE);
                    fieldName1ComboBox.requestFocusInWindow();
                    return;
                }
                // Column 3 is compared only when column 2 is included. This is the same condition
                // under which column 3 is passed to the filter below.
                if (includeField3CheckBox.isSelected()) {
                    if (fieldName1ComboBox.getSelectedIndex() == fieldName3ComboBox.getSelectedIndex()) {
                        JOptionPane.showMessageDialog(this, "Please select unique data field names for column 1 and column 3 of the filter settings.", "SSI Web Data Cleaner", JOptionPane.WARNING_MESSAGE);
                        fieldName1ComboBox.requestFocusInWindow();
                        return;
                    }
                    if (fieldName2ComboBox.getSelectedIndex() == fieldName3ComboBox.getSelectedIndex()) {
                        JOptionPane.showMessageDialog(this, "Please select unique data field names for column 2 and column 3 of the filter settings.", "SSI Web Data Cleaner", JOptionPane.WARNING_MESSAGE);
                        fieldName2ComboBox.requestFocusInWindow();
                        return;
                    }
                }
            }
            
            // The filter path is taken from the editable text field as typed, so it may differ
            // from the last path chosen with Browse.
            File filterFile = new File(filterFilenameTextField.getText());
            if (!filterFile.exists()) {
                JOptionPane.showMessageDialog(this, "The specified filter file does not exist.  Please specify an existing filter file", "SSI Web Data Cleaner", JOptionPane.WARNING_MESSAGE);
                filterFilenameTextField.requestFocusInWindow();
                return;
            }
            DatFileFilter filter = new DatFileFilter();
            
            // Specify the field names in the same order as they are found in the filter file:
            if (includeField2CheckBox.isSelected() && includeField3CheckBox.isSelected()) {
                // There are three cases. If both checkboxes are ticked, three names are passed; if
                // only column 2 is ticked, two names; otherwise one. A ticked column-3 box without
                // column 2 falls into the one-name case.
                filter.setFieldNames(fieldName1ComboBox.getSelectedItem().toString(), fieldName2ComboBox.getSelectedItem().toString(), fieldName3ComboBox.getSelectedItem().toString());
            }
            else if (includeField2CheckBox.isSelected()) {
                filter.setFieldNames(fieldName1ComboBox.getSelectedItem().toString(), fieldName2ComboBox.getSelectedItem().toString());
            }
            else {
                filter.setFieldNames(fieldName1ComboBox.getSelectedItem().toString());
            }
            
            // Any exception from loading or attaching the filter, checked or unchecked, is shown
            // with its message and cancels the run, so clean is not called when the filter cannot
            // be read.
            try {
                filter.loadFilterFile(filterFile);
                cleaner.setFilterFile(filter);
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "The following error occurred while reading the filter file:\n\n" + ex.getMessage(), "SSI Web Data Cleaner", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        
        // Filter type combo box:
        if (filterTypeComboBox.getSelectedIndex() == 0) {
            // The filter type is set on every run, whether or not Use Filter is ticked.
            cleaner.setFilterType(FilterType.KeepFilter);
        }
        else {
            // This check runs only when assertions are enabled with -ea. Otherwise any index other
            // than 0 is treated as delete.
            assert(filterTypeComboBox.getSelectedIndex() == 1);
            cleaner.setFilterType(FilterType.DeleteFilter);
        }
        
        if (deleteDuplicatesCheckBox.isSelected()) {
            // This is called only when the box is ticked. An unticked box makes no call, leaving
            // the cleaner's duplicate setting as it was when constructed.
            cleaner.setRemoveDuplicates(true);
        }
        // clean runs on the event thread, so the wait cursor stays up and the window is
        // unresponsive until it returns. With no finally block here, each catch must restore the
        // default cursor itself.
        try {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            cleaner.clean(datFile);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        catch (FileNotFoundException ex) {
            // This handler must come before the IOException handler, because FileNotFoundException
            // is a subclass of IOException and the code would not compile otherwise. All three
            // handlers show the same error dialog and skip the count update.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this, "The following error occurred:\n" + ex.getLocalizedMessage(), "SSI Web Data Cleaner", JOptionPane.ERROR_MESSAGE);
            return;
        }
        catch (IOException ex) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this, "The following error occurred:\n" + ex.getLocalizedMessage(), "SSI Web Data Cleaner", JOptionPane.ERROR_MESSAGE);
            return;
        }
        catch (Exception ex) {
            // Catches anything else thrown by clean, including unchecked exceptions, so a failure
            // does not leave the wait cursor showing.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this, "The following error occurred:\n" + ex.getLocalizedMessage(), "SSI Web Data Cleaner", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // After a successful clean, these labels show the cleaner's included counts instead of the
        // counts from analysis. The field count label keeps its earlier value.
        numRespsValueLabel.setText(Integer.toString(cleaner.getNumRespondentsIncluded()));
        numDuplicatesValueLabel.setText(Integer.toString(cleaner.getNumDuplicateRespondentsIncluded()));
        
        JOptionPane.showMessageDialog(this, "The data file has been cleaned.", "SSI Web Data Cleaner", JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_cleanFileButtonActionPerformed

    /**
     * Analyzes the chosen file. Only on success does it show the path and counts, fill the field
     * combos and enable the rest of the form. A cancelled dialog or a failed analysis leaves the
     * previous file, labels and combos as they were.
     */
    private void openFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openFileButtonActionPerformed
        JFileChooser fc = new JFileChooser();
        int retVal = fc.showOpenDialog(this);
        if (retVal == JFileChooser.APPROVE_OPTION) {
            DatFileAnalyzer analyzer = new DatFileAnalyzer();
            File datFile = fc.getSelectedFile();
            try {
                // The finally block restores the default cursor whether analyze returns or throws,
                // including after the early return in the catch.
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                analyzer.analyze(datFile);
            }
            catch (SawtoothException | IOException ex) {
                // Only the two listed exception types are handled here. A runtime exception from
                // analyze leaves the listener after the finally block resets the cursor.
                JOptionPane.showMessageDialog(this, "The following error occurred:\n" + ex.getLocalizedMessage(), "SSI Web Data Cleaner", JOptionPane.ERROR_MESSAGE);
                return;
            }
            finally {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            Set<String> dataFieldNames = analyzer.getDataFieldNames();
            filenameValueLabel.setText(datFile.getAbsolutePath());
            numRespsValueLabel.setText(Integer.toString(analyzer.getNumberOfRespondents()));
            // The field count is the size of a set, so it counts distinct names.
            numFieldsValueLabel.setText(Integer.toString(dataFieldNames.size()));

            // Load data field names into each combobox:
            fieldName1ComboBox.removeAllItems();
            // The old combo entries are removed before refilling, so reopening a file does not
            // append to the previous names.
            fieldName2ComboBox.removeAllItems();
            fieldName3ComboBox.removeAllItems();
            
            // Copies the set into an array so the names can be sorted. The set's own iteration
            // order is not relied on.
            Iterator<String> names = dataFieldNames.iterator();
            String[] orderedNames = new String[dataFieldNames.size()];
            int nameIndex = 0;
            while (names.hasNext()) {
                orderedNames[nameIndex++] = names.next();
            }
            // Natural String order is case-sensitive, so uppercase names sort before lowercase
            // ones: {sys_RespNum, UserName, Age} becomes [Age, UserName, sys_RespNum]. All three
            // combos receive this single list, which keeps each name at the same index in every
            // combo, as the uniqueness check in cleanFileButtonActionPerformed requires.
            Arrays.sort(orderedNames);
            // An empty set leaves all three combos empty.
            for (nameIndex = 0; nameIndex < orderedNames.length; ++nameIndex) {
                fieldName1ComboBox.addItem(orderedNames[nameIndex]);
                fieldName2ComboBox.addItem(orderedNames[nameIndex]);
                fieldName3ComboBox.addItem(orderedNames[nameIndex]);
            }
            
            numDuplicatesValueLabel.setText(Integer.toString(analyzer.getNumberOfDuplicates()));
            // Enables cleaning and the filter and duplicate controls. With true, setFileOpened
            // leaves the labels just filled in untouched.
            setFileOpened(true);
            
        }
    }//GEN-LAST:event_openFileButtonActionPerformed

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // Exits the JVM directly, as closing the window does, so nothing after this call runs.
        System.exit(0);
    }//GEN-LAST:event_closeButtonActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the frame on the Swing event thread, the thread on which the handlers
        // above also run.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new DataCleanerUI().setVisible(true);
            }
        });
    }

    /**
     * Switches the form between its no-file and file-open states. With false it also blanks the
     * counts and filter path and prompts for a file; with true it only enables controls and leaves
     * the labels to the caller.
     */
    private void setFileOpened(boolean fileOpened) {
        if (!fileOpened) {
            filenameValueLabel.setText("Please click 'Open File...'");
            numRespsValueLabel.setText("");
            numFieldsValueLabel.setText("");
            numDuplicatesValueLabel.setText("");
            filterFilenameTextField.setText("");
        }
        useFilterCheckBox.setEnabled(fileOpened);
        // Runs after the Use Filter box's enabled state is set, so the dependent controls are
        // brought in line. refreshFilterControls reads whether boxes are ticked, not whether they
        // are enabled.
        refreshFilterControls();
        numDuplicatesLabel.setEnabled(fileOpened);
        numDuplicatesValueLabel.setEnabled(fileOpened);
        deleteDuplicatesCheckBox.setEnabled(fileOpened);
        cleanFileButton.setEnabled(fileOpened);
    }
    
    /**
     * Enables the filter controls as a cascade. Use Filter gates the whole panel; column 2 gates
     * its combo, its caption and the column-3 checkbox; column 3 gates its own combo and caption.
     * For example, with Use Filter and column 3 ticked but column 2 unticked, column 1 and the
     * file path are enabled, while column 2, the column-3 checkbox and the column-3 combo are
     * disabled.
     */
    private void refreshFilterControls() {
        if (useFilterCheckBox.isSelected()) {
            filterTypeComboBox.setEnabled(true);
            instruction1Label.setEnabled(true);
            fieldName1ComboBox.setEnabled(true);
            instruction2Label.setEnabled(true);
            includeField2CheckBox.setEnabled(true);
            if (includeField2CheckBox.isSelected()) {
                fieldName2ComboBox.setEnabled(true);
                instruction3Label.setEnabled(true);
                includeField3CheckBox.setEnabled(true);
                if (includeField3CheckBox.isSelected()) {
                    fieldName3ComboBox.setEnabled(true);
                    instruction4Label.setEnabled(true);
                }
                else {
                    fieldName3ComboBox.setEnabled(false);
                    instruction4Label.setEnabled(false);
                }
            }
            else {
                fieldName2ComboBox.setEnabled(false);
                instruction3Label.setEnabled(false);
                includeField3CheckBox.setEnabled(false);
                fieldName3ComboBox.setEnabled(false);
                instruction4Label.setEnabled(false);
            }
            // The filter file caption, path and Browse button stay enabled whenever filtering is
            // on, whichever columns are included.
            instruction5Label.setEnabled(true);
            filterFilenameTextField.setEnabled(true);
            filterFilenameButton.setEnabled(true);
        }
        else {
            // Disabling leaves every checkbox's ticked state and every combo's selection as they
            // were, so ticking Use Filter again restores the earlier column choices.
            filterTypeComboBox.setEnabled(false);
            instruction1Label.setEnabled(false);
            fieldName1ComboBox.setEnabled(false);
            instruction2Label.setEnabled(false);
            includeField2CheckBox.setEnabled(false);
            fieldName2ComboBox.setEnabled(false);
            instruction3Label.setEnabled(false);
            includeField3CheckBox.setEnabled(false);
            fieldName3ComboBox.setEnabled(false);
            instruction4Label.setEnabled(false);
            instruction5Label.setEnabled(false);
            filterFilenameTextField.setEnabled(false);
            filterFilenameButton.setEnabled(false);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cleanFileButton;
    private javax.swing.JButton closeButton;
    private javax.swing.JPanel datFileInfoPanel;
    private javax.swing.JCheckBox deleteDuplicatesCheckBox;
    private javax.swing.JPanel duplicatesPanel;
    /**
     * After a file is opened, the three field combos hold the same sorted list in the same order,
     * so an index names the same field in each.
     */
    private javax.swing.JComboBox fieldName1ComboBox;
    private javax.swing.JComboBox fieldName2ComboBox;
    private javax.swing.JComboBox fieldName3ComboBox;
    private javax.swing.JLabel filenameLabel;
    /**
     * Holds the opened file's path. cleanFileButtonActionPerformed reads the data file path back
     * from this label's text.
     */
    private javax.swing.JLabel filenameValueLabel;
    private javax.swing.JButton filterFilenameButton;
    private javax.swing.JTextField filterFilenameTextField;
    private javax.swing.JPanel filterPanel;
    /**
     * Only its selected index is read: 0 for keep, anything else for delete.
     */
    private javax.swing.JComboBox filterTypeComboBox;
    private javax.swing.JCheckBox includeField2CheckBox;
    private javax.swing.JCheckBox includeField3CheckBox;
    private javax.swing.JLabel instruction1Label;
    private javax.swing.JLabel instruction2Label;
    private javax.swing.JLabel instruction3Label;
    private javax.swing.JLabel instruction4Label;
    private javax.swing.JLabel instruction5Label;
    private javax.swing.JLabel numDuplicatesLabel;
    /**
     * Set from the analyzer's duplicate count on open, then from the cleaner's included duplicate
     * count after each successful clean.
     */
    private javax.swing.JLabel numDuplicatesValueLabel;
    private javax.swing.JLabel numFieldsLabel;
    private javax.swing.JLabel numFieldsValueLabel;
    private javax.swing.JLabel numRespsLabel;
    /**
     * Set from the analyzer's respondent count on open, then from the cleaner's included
     * respondent count after each successful clean.
     */
    private javax.swing.JLabel numRespsValueLabel;
    private javax.swing.JButton openFileButton;
    private javax.swing.JCheckBox useFilterCheckBox;
    // End of variables declaration//GEN-END:variables
}
