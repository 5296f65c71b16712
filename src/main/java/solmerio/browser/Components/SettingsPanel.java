/*
 * Shows the shared preferences held in CenterPrefs and DefaultSettings as a form, and lets the
 * user change them. Rows sit in a three-column GridBagLayout of label, field and optional button.
 * The buttons open modal dialogs (database lists, a directory chooser, selection panels) whose
 * confirmed choice is written straight into the static fields. Two text fields commit on focus
 * loss, and the starting-database combo commits on selection. After every change refreshFields
 * rewrites all fields from the statics, so the display follows the stored values. Without an open
 * connection, the database-backed fields and buttons are disabled and a notice is added beneath
 * the rows. Choosing a center, tool or working directory also updates the matching label on the
 * main frame.
 */
package solmerio.browser.Components;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.db.connect.DBConnection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SettingsPanel extends JPanel{

    /**
     * Set only when the constructor receives an open connection. It stays null otherwise, and
     * buildLayout and each database chooser test it.
     */
    private DBConnection connection = null;
    /**
     * Set to true together with connection when the supplied connection is open.
     */
    private boolean connected = false;
    /**
     * Receives label updates after the center, tool or working directory changes.
     */
    private MainFrame mainFrame;

    // center field
    private JLabel centerLabel = new JLabel("Center: ");
    /**
     * Field initializers read the static preferences once, when the panel is built; later changes
     * reach the fields only through refreshFields.
     */
    private JTextField centerField = new JTextField(CenterPrefs.CENTER);
    private JButton centerListButton = new JButton("List");

    // tool field
    private JLabel toolLabel = new JLabel("Tool: ");
    private JTextField toolField = new JTextField(CenterPrefs.TOOL);
    private JButton toolListButton = new JButton("List");

    //working directory
    private JLabel workingDirLabel = new JLabel("Working dir: ");
    private JTextField workingDirField = new JTextField(CenterPrefs.WORKING_DIRABS);
    private JButton chooseDirButton = new JButton("Choose");

    //transfer type
    private JLabel transferTypeLabel = new JLabel("Transfer Type: ");
    private JTextField transferTypeField = new JTextField(CenterPrefs.TRANSFERTYPE);
    private JButton transferTypeListButton = new JButton("List");

    //default object
    private JLabel defaultObjectLabel = new JLabel("Default object: ");
    /**
     * Displays a value such as "X type Y version Z", built from the three DefaultSettings values.
     */
    private JTextField defaultObjectField = new JTextField(DefaultSettings.defaultObject + " type " +
                                    DefaultSettings.defaultObjectType + " version " + DefaultSettings.defaultObjectVersion);
    private JButton changeObjectButton = new JButton("Change");

    //default action
    private JLabel defaultActionLabel = new JLabel("Default action: ");
    private JTextField defaultActionField = new JTextField(DefaultSettings.defaultAction + " version " + DefaultSettings.defaultActionVersion);

    private JLabel defaultOutputLabel = new JLabel("Default output: ");
    private JTextField defaultOutputField = new JTextField(DefaultSettings.defaultOutput + " status " + DefaultSettings.defaultOutputStatus);
    private JButton changeActionButton = new JButton("Change");

    //scanner settings
    private JLabel scannerLabel = new JLabel("Scanner settings: ");
    private JTextField scannerField = new JTextField("Port: " + CenterPrefs.SERIALPORT + "   Speed: " + CenterPrefs.BAUDRATE + " bps");
    private JButton changeScannerButton = new JButton("Change");
    /**
     * Every item carries a " bps" suffix, which chooseScannerSettings removes before storing, so
     * "19200 bps" is stored as "19200".
     */
    private JComboBox baudRateCombo = new JComboBox(new Object[]{"4800 bps", "9600 bps", "19200 bps", "38400 bps", "57600 bps", "115200 bps"});
    /**
     * Kept as a member, so the same component is reused each time the scanner dialog opens.
     */
    private JTextField serialPortField = new JTextField(CenterPrefs.SERIALPORT,20);

    // SMTP host field
    private JLabel smtpHostLabel = new JLabel("SMTP Host: ");
    private JTextField smtpHostField = new JTextField(CenterPrefs.SMTP_HOST);  

    // STARTING_DB field
    private JLabel startingDbLabel = new JLabel("Starting DB: ");
    /**
     * A non-editable combo box ignores setSelectedItem for a value that is not in this fixed list,
     * so an unknown STARTING_DB leaves the current selection as it is.
     */
    private JComboBox startingDbCombo = new JComboBox(new Object[]{"test", "dev", "production"});

    //layout manager
    private GridBagLayout layout = new GridBagLayout();
    /**
     * Three constraint objects are reused for every row, with only gridy changing.
     * GridBagLayout.setConstraints stores a copy, so changing gridy afterwards does not move rows
     * that were already placed.
     */
    private GridBagConstraints labelConstraints = new GridBagConstraints();
    private GridBagConstraints fieldConstraints = new GridBagConstraints();
    private GridBagConstraints buttonConstraints = new GridBagConstraints();

    /**
     * The connection check comes before buildLayout because the layout decides from the connection
     * field which controls to disable.
     */
    public SettingsPanel(DBConnection connection, MainFrame frame) {
	super();
	this.mainFrame = frame;
        // A connection that is not open is treated exactly like a missing one.
        if ((connection != null) && connection.isOpen()) {
            this.connection = connection;
            this.connected = true;
        }
	buildLayout();
    }

    /**
     * Build and instanciate all components.
     */
    private void buildLayout() {
	// Fixes the preferred size at 570x270.
	setPreferredSize(new Dimension(570, 270));
	this.repaint();

        this.setLayout(layout);

        // component default layout : label right aligned,
        //                            field centered and expands horizontally,
        //                            button left aligned
        labelConstraints.gridx = 0;
        labelConstraints.gridy = 0;
        labelConstraints.weightx = 0.2;
        labelConstraints.weighty = 1.0;
        labelConstraints.anchor=GridBagConstraints.EAST;
        fieldConstraints.gridx = 1;
        fieldConstraints.gridy = 0;
        // Extra width is shared across the columns in proportion to these weights: 0.2 for labels,
        // 0.78 for fields and 0.3 for buttons. Only the field column fills horizontally.
        fieldConstraints.weightx = 0.78;
        fieldConstraints.weighty = 0.2;
        fieldConstraints.fill=GridBagConstraints.HORIZONTAL;
        fieldConstraints.anchor=GridBagConstraints.CENTER;
        buttonConstraints.gridx = 2;
        buttonConstraints.gridy = 0;
        buttonConstraints.weightx = 0.3;
        buttonConstraints.weighty = 1.0;
        buttonConstraints.anchor=GridBagConstraints.WEST;
        
        // label and buttons
        centerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	toolLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        workingDirLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        defaultObjectLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        defaultActionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        defaultOutputLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        smtpHostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        startingDbLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        
        // Row 0 holds this heading and row 1 a blank spacer, both in the field column, so the
        // editable rows start at row 2.
        JLabel mandatoryFields=new JLabel("Fields in red are mandatory:");
        mandatoryFields.setForeground(Color.red);
        layout.setConstraints(mandatoryFields, fieldConstraints);
        add(mandatoryFields);
        fieldConstraints.gridy=1;
        JLabel emptyLabel=new JLabel(" ");
        layout.setConstraints(emptyLabel, fieldConstraints);
        add(emptyLabel);
        labelConstraints.gridy=2;
        fieldConstraints.gridy=2;
        buttonConstraints.gridy=2;
        layout.setConstraints(centerLabel, labelConstraints);
        layout.setConstraints(centerField, fieldConstraints);
        layout.setConstraints(centerListButton, buttonConstraints);
        // Red labels mark the mandatory rows: center, tool, working directory and starting
        // database.
        centerLabel.setForeground(Color.red);
        add(centerLabel);
        add(centerField);
        add(centerListButton);
        labelConstraints.gridy=3;
        fieldConstraints.gridy=3;
        buttonConstraints.gridy=3;
        layout.setConstraints(toolLabel, labelConstraints);
        layout.setConstraints(toolField, fieldConstraints);
        layout.setConstraints(toolListButton, buttonConstraints);
        toolLabel.setForeground(Color.red);
        add(toolLabel);
        add(toolField);
        add(toolListButton);
        labelConstraints.gridy=4;
        fieldConstraints.gridy=4;
        buttonConstraints.gridy=4;
        layout.setConstraints(workingDirLabel, labelConstraints);
        layout.setConstraints(workingDirField, fieldConstraints);
        layout.setConstraints(chooseDirButton, buttonConstraints);
        workingDirLabel.setForeground(Color.red);
        add(workingDirLabel);
        add(workingDirField);
        add(chooseDirButton);
        labelConstraints.gridy=5;
        fieldConstraints.gridy=5;
        buttonConstraints.gridy=5;
        // The starting-database row has only a label and a combo; nothing is placed in the button
        // column.
        layout.setConstraints(startingDbLabel, labelConstraints);
        layout.setConstraints(startingDbCombo, fieldConstraints);
        startingDbLabel.setForeground(Color.red);
        add(startingDbLabel);
        add(startingDbCombo);
        // Runs before the combo's listener is attached, so this initial selection does not trigger
        // saveStartingDb.
        startingDbCombo.setSelectedItem(CenterPrefs.STARTING_DB);
        labelConstraints.gridy=6;
        fieldConstraints.gridy=6;
        buttonConstraints.gridy=6;
        layout.setConstraints(transferTypeLabel, labelConstraints);
        layout.setConstraints(transferTypeField, fieldConstraints);
        layout.setConstraints(transferTypeListButton, buttonConstraints);
        add(transferTypeLabel);
        add(transferTypeField);
        add(transferTypeListButton);
        labelConstraints.gridy=7;
        fieldConstraints.gridy=7;
        buttonConstraints.gridy=7;
        layout.setConstraints(smtpHostLabel, labelConstraints);
        layout.setConstraints(smtpHostField, fieldConstraints);
        // The label's default font is used to derive an italic version, which marks the optional
        // rows that follow.
        Font defaultFont=centerLabel.getFont();
        smtpHostLabel.setFont(new Font(defaultFont.getFontName(),Font.ITALIC,defaultFont.getSize()));
        add(smtpHostLabel);
        add(smtpHostField);
        labelConstraints.gridy=8;
        fieldConstraints.gridy=8;
        buttonConstraints.gridy=8;
        layout.setConstraints(defaultObjectLabel, labelConstraints);
        layout.setConstraints(defaultObjectField, fieldConstraints);
        layout.setConstraints(changeObjectButton, buttonConstraints);
        defaultObjectLabel.setFont(new Font(defaultFont.getFontName(),Font.ITALIC,defaultFont.getSize()));
        add(defaultObjectLabel);
        add(defaultObjectField);
        add(changeObjectButton);
        labelConstraints.gridy=9;
        fieldConstraints.gridy=9;
        buttonConstraints.gridy=9;
        // An empty panel fills the button column of row 9. The single change button on row 10 sets
        // both the default action and the default output.
        JPanel dummyButtonPanel = new JPanel();
        layout.setConstraints(defaultActionLabel, labelConstraints);
        layout.setConstraints(defaultActionField, fieldConstraints);
        layout.setConstraints(dummyButtonPanel, buttonConstraints);
        defaultActionLabel.setFont(new Font(defaultFont.getFontName(),Font.ITALIC,defaultFont.getSize()));
        add(defaultActionLabel);
        add(defaultActionField);
        add(dummyButtonPanel);
        labelConstraints.gridy=10;
        fieldConstraints.gridy=10;
        buttonConstraints.gridy=10;
        layout.setConstraints(defaultOutputLabel, labelConstraints);
        layout.setConstraints(defaultOutputField, fieldConstraints);
        layout.setConstraints(changeActionButton, buttonConstraints);
        defaultOutputLabel.setFont(new Font(defaultFont.getFontName(),Font.ITALIC,defaultFont.getSize()));
        add(defaultOutputLabel);
        add(defaultOutputField);
        add(changeActionButton);
        labelConstraints.gridy=11;
        fieldConstraints.gridy=11;
        buttonConstraints.gridy=11;
        layout.setConstraints(scannerLabel, labelConstraints);
        layout.setConstraints(scannerField, fieldConstraints);
        layout.setConstraints(changeScannerButton, buttonConstraints);
        scannerLabel.setFont(new Font(defaultFont.getFontName(),Font.ITALIC,defaultFont.getSize()));
        add(scannerLabel);
        add(scannerField);
        add(changeScannerButton);

        centerListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseCenter();
            }
        });

        toolListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseTool();
            }
        });

        chooseDirButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseWorkingDir();
            }
        });

        // Commits each selection at once through saveStartingDb, with no confirm step.
        startingDbCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveStartingDb();
            }
        });


        transferTypeListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseTransferType();
            }
        });


        // Typed text is stored as soon as the field loses focus, without any check against the
        // transfer-type table.
        transferTypeField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent arg0) {
                // do nothing
            }

            @Override
            public void focusLost(FocusEvent arg0) {
                saveTransferType();
            }
        });

        // Like the transfer type, the SMTP host is stored as typed whenever focus leaves the
        // field.
        smtpHostField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent arg0) {
                // do nothing
            }

            @Override
            public void focusLost(FocusEvent arg0) {
                saveSmtpHost();
            }
        });

        changeObjectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseDefaultObject();
            }
        });

        changeActionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseDefaultAction();
            }
        });

        changeScannerButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseScannerSettings();
            }
        });
        
        // disable these components if not connected
        if (connection == null) {

            // These fields are made read-only because their values come from the database
            // choosers.
            toolField.setEditable(false);
            centerField.setEditable(false);
            transferTypeField.setEditable(false);
            defaultObjectField.setEditable(false);
            defaultOutputField.setEditable(false);
            defaultActionField.setEditable(false);

            centerListButton.setEnabled(false);
            toolListButton.setEnabled(false);
            transferTypeListButton.setEnabled(false);
            toolListButton.setEnabled(false);
            changeObjectButton.setEnabled(false);
            changeActionButton.setEnabled(false);

            JLabel notConnected=new JLabel("To have access to unactive buttons,");
            JLabel notConnected2=new JLabel("you need to be connected.");
            JLabel emptyLabel2=new JLabel(" ");
            notConnected.setForeground(Color.red);
            notConnected2.setForeground(Color.red);
            // The notice takes rows 12 to 14 of the field column, below the last settings row.
            fieldConstraints.gridy=12;
            layout.setConstraints(notConnected, fieldConstraints);
            add(notConnected);
            fieldConstraints.gridy=13;
            layout.setConstraints(notConnected2, fieldConstraints);
            add(notConnected2);
            fieldConstraints.gridy=14;
            layout.setConstraints(emptyLabel2, fieldConstraints);
            add(emptyLabel2);

        }// end if
        
    } // end build layout method

    /**
     * Lists every center from the database in a combo shown inside a confirm dialog. OK with a
     * selection stores it and updates the main frame label; the fields are refreshed whether or
     * not the user confirms.
     */
    private void chooseCenter() {
        Vector results = null;
        String query = "select center from center_description";
        
        if (connection == null) {
            JOptionPane.showMessageDialog(this, "need to be connected to database first");
            return;
        }

        // The returned Vector is handed straight to the combo box, so its element order is the
        // order of the query result.
        results = connection.queryOneColumn(query);
        
        JComboBox comboBox = new JComboBox(results);
        
        // getSelectedItem is null when the query returned no rows, and the guard then skips
        // storing anything.
        if (JOptionPane.showConfirmDialog(this, comboBox, "Choose your center",
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION && comboBox.getSelectedItem() != null) {
            CenterPrefs.CENTER = comboBox.getSelectedItem().toString();
            mainFrame.updateCenterLabel();
        }
        
        refreshFields();
    }

    private void chooseTool() {
        Vector results = null;
        String query = "select tool, tool_id, center from tool_description order by center, tool_id";

        if (connection == null) {
            JOptionPane.showMessageDialog(this, "need to be connected to database first");
            return;
        }

        // Each row is a Vector of columns in select order: tool, tool_id, center.
        results = connection.query(query);
        
        Vector comboVector = new Vector();
        
        for (int countRow = 0; countRow < results.size(); countRow++) {
            // Builds "tool_id - center - tool"; for example, the row (toolA, 12, C1) becomes "12 -
            // C1 - toolA".
            comboVector.addElement(((Vector) results.get(countRow)).get(1) + " - " + 
                ((Vector) results.get(countRow)).get(2) + " - " + 
                ((Vector) results.get(countRow)).get(0));
        }
        
        JComboBox comboBox = new JComboBox(comboVector);
        
        if (JOptionPane.showConfirmDialog(this, comboBox, "choose your tool",
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION && comboBox.getSelectedItem() != null) {
            String tmpString = comboBox.getSelectedItem().toString();
            // Keeps the text before the first " - ", which is the tool_id, so "12 - C1 - toolA"
            // stores "12" as TOOL.
            CenterPrefs.TOOL = tmpString.substring(0, tmpString.indexOf(" - "));
            mainFrame.updateToolLabel();
        }       
        
        refreshFields();
    }

    /**
     * The chooser is embedded in a confirm dialog, so the dialog's OK button decides, not the
     * chooser's own approve button.
     */
    private void chooseWorkingDir() {
        String result = null;
        int returnVal;
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        returnVal = JOptionPane.showConfirmDialog(this, chooser, "Choose your working directory",
                    JOptionPane.OK_CANCEL_OPTION);
        if (returnVal == JOptionPane.OK_OPTION) {
            File selectedDirectory = chooser.getSelectedFile();

            // When no directory is highlighted, getSelectedFile returns null, and the directory
            // being browsed is used instead, so OK always stores a path.
            if (selectedDirectory == null) {
                selectedDirectory = chooser.getCurrentDirectory();
            }
            
            CenterPrefs.WORKING_DIRABS = selectedDirectory.getAbsolutePath();
            mainFrame.updateWorkingDirLabel();
        }
        refreshFields();
    }

    /**
     * Before listing transfer types, two checks must pass: the definition table exists, and the
     * proposal feature is not disabled. If either fails, a message explains that any typed value
     * is accepted, and the method returns without refreshing.
     */
    private void chooseTransferType() {
        Vector results = null;
        String query = "select TBDEF_ID, TRANSFER_TYPE, TRANSFERBARCODE_FORMAT, " +
                        "NBDIGITS_IN_TRANSFERBARCODE from transferbarcode_definition" +
                        " order by TBDEF_ID";

        
        if (connection == null) {
            JOptionPane.showMessageDialog(this, "Need to be connected to database first");
            return;
        }
        
        // Asks the schema's table list whether the definition table exists, before querying it.
        String checkTableTransferbarcodeDefinitionQuery="select table_name from user_tables where table_name='TRANSFERBARCODE_DEFINITION'";
        String tableTransferbarcodeDefinitionChecked=connection.queryOneWord(checkTableTransferbarcodeDefinitionQuery);
        // A null, empty or literal 'NOT FOUND' answer (quotes included) all count as a missing
        // table.
        if (tableTransferbarcodeDefinitionChecked==null || tableTransferbarcodeDefinitionChecked.isEmpty() || 
            tableTransferbarcodeDefinitionChecked.equals("'NOT FOUND'")){
            JOptionPane.showMessageDialog(this, "The fonctionnality that uses this transfer type has not been set up yet for this DB, any value is also accepted\n(with this functionnality, the transfer type is used to make a proposal to the user for the choice of transfer barcodes)", "Information", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        String checkTableProposalQuery="select barcodetransferproposal from brother_version";
        String tableProposalChecked=connection.queryOneWord(checkTableProposalQuery);
        // A stored value of DISABLE is handled the same way as a missing answer.
        if (tableProposalChecked==null || tableProposalChecked.isEmpty() || tableProposalChecked.equals("'NOT FOUND'") || 
            tableProposalChecked.equals("DISABLE")){
            JOptionPane.showMessageDialog(this, "The fonctionnality that uses this transfer type is disabled for this DB, any value is also accepted\n"
                    +"(with this functionnality, the transfer type is used to make a proposal to the user for the choice of transfer barcodes)", "Information", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        results = connection.query(query);
        
        Vector comboVector = new Vector();
        Vector tmpVect=null;
        String tmpString=null;
        String fieldName=null;
        String fieldDescription=null;
        
        for (int countRow = 0; countRow < results.size(); countRow++) {
            // Columns follow the select order: id, type, barcode format, digit count. Columns 2
            // and 3 are cast to String.
            tmpVect=(Vector) results.get(countRow);
            tmpString=tmpVect.get(0) + " - " + tmpVect.get(1);
            fieldName=(String) tmpVect.get(2);
            fieldName=fieldName.replace("ACRONYM", "$CENTER");
            fieldDescription=(String) tmpVect.get(3);
            // For example, the row (1, EXT, "ACRONYMNBDIGITS", "6") gives "1 - EXT -
            // $CENTER6digits".
            fieldName=fieldName.replace("NBDIGITS", fieldDescription+"digits");
            comboVector.addElement(tmpString+" - "+fieldName);
        }
        
        JComboBox comboBox = new JComboBox(comboVector);
        
        if (JOptionPane.showConfirmDialog(this, comboBox, "Choose your transfer type",
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION && comboBox.getSelectedItem() != null) {
            tmpString = comboBox.getSelectedItem().toString();
            // Keeps only the text before the first " - ", which is TBDEF_ID, so "1 - EXT -
            // $CENTER6digits" stores "1".
            CenterPrefs.TRANSFERTYPE = tmpString.substring(0, tmpString.indexOf(" - "));
        }        
        
        refreshFields();
    }

    /**
     * Opens a JChooser that asks the user to choose his default object.
     */
    private void chooseDefaultObject() {
        QCSelectObjects chooser = new QCSelectObjects(true);
        JPanel chooserPanel = new JPanel();
        chooserPanel.add(chooser);
        // Wrapping the chooser in a panel with a 700x80 preferred size sets the size of the
        // dialog's content.
        chooserPanel.setPreferredSize(new Dimension(700,80));
        chooserPanel.repaint();
        if (JOptionPane.showConfirmDialog(this, chooserPanel,
            "Choose your default object",
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            // The three selections are stored only on OK; on cancel the previous defaults stay and
            // the refresh just redisplays them.
            DefaultSettings.defaultObject = chooser.GetObjectSelection();            
            DefaultSettings.defaultObjectType = chooser.GetTypeSelection();
            DefaultSettings.defaultObjectVersion = chooser.GetVersionSelection();
        } // end if
        
        refreshFields();
    }

    private void chooseScannerSettings() {
        JPanel scannerPanel = new JPanel();
        JLabel serialPortLabel=new JLabel("Port name:");
        JLabel baudRateComboLabel=new JLabel("Speed:");
        // Adds the suffix back so the stored digits match a list item; a rate that is not in the
        // list leaves the previous selection.
        baudRateCombo.setSelectedItem(CenterPrefs.BAUDRATE + " bps");
        scannerPanel.add(serialPortLabel);
        scannerPanel.add(serialPortField);
        scannerPanel.add(baudRateComboLabel);
        scannerPanel.add(baudRateCombo);
        if (JOptionPane.showConfirmDialog(this, scannerPanel,
            "Choose your scanner settings",
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            CenterPrefs.SERIALPORT = serialPortField.getText();   
            // Cuts the text at " bps", so "115200 bps" is stored as "115200".
            CenterPrefs.BAUDRATE = baudRateCombo.getSelectedItem().toString().substring(0, baudRateCombo.getSelectedItem().toString().indexOf(" bps"));           
        } // end if
        
        refreshFields();
    }
    /**
     * Opens a dialog that asks the user to choose his default action and output.
     */
    private void chooseDefaultAction() {
        // The panel is seeded with the current default object, type and version before it is
        // shown.
        DefaultActionPanel chooser = new DefaultActionPanel("action");
        chooser.setSelection(
                DefaultSettings.defaultObject,
                DefaultSettings.defaultObjectType,
                DefaultSettings.defaultObjectVersion);
        if (JOptionPane.showConfirmDialog(this,
                chooser,
                "Choose your default action",
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            // On OK all four values are written together; on cancel none of them change.
            DefaultSettings.defaultAction = chooser.getAction();
            DefaultSettings.defaultActionVersion = chooser.getActionVersion();
            DefaultSettings.defaultOutput = chooser.getOutput();
            DefaultSettings.defaultOutputStatus = chooser.getOutputStatus();
        } // end if
        
        refreshFields();
    }

    /**
     * Copies the field text into the static preference and then redisplays every field.
     */
    private void saveTransferType() {
        CenterPrefs.TRANSFERTYPE = transferTypeField.getText();
        
        refreshFields();
    }

    private void saveSmtpHost() {
        CenterPrefs.SMTP_HOST = smtpHostField.getText();
        
        refreshFields();
    }

    private void saveStartingDb() {
        // The cast holds because the combo only contains the three String items it was built with.
        CenterPrefs.STARTING_DB = (String) startingDbCombo.getSelectedItem();
        
        refreshFields();
    }

    /**
     * Rewrites every displayed value from CenterPrefs and DefaultSettings. It is called after each
     * chooser and save, including after a cancel, so the fields always show the stored values once
     * a dialog closes.
     */
    private void refreshFields() {
        centerField.setText(CenterPrefs.CENTER);
        toolField.setText(CenterPrefs.TOOL);
        workingDirField.setText(CenterPrefs.WORKING_DIRABS);
        // Selects the stored database name again; a value outside the three choices leaves the
        // combo unchanged.
        startingDbCombo.setSelectedItem(CenterPrefs.STARTING_DB);
        transferTypeField.setText(CenterPrefs.TRANSFERTYPE);
        smtpHostField.setText(CenterPrefs.SMTP_HOST);
        defaultObjectField.setText(DefaultSettings.defaultObject +
                                    " type " + DefaultSettings.defaultObjectType +
                                    " version " + DefaultSettings.defaultObjectVersion);
        defaultActionField.setText(DefaultSettings.defaultAction +
                                    " version " + DefaultSettings.defaultActionVersion);
        defaultOutputField.setText(DefaultSettings.defaultOutput +
                                    " status " + DefaultSettings.defaultOutputStatus);
        // Rebuilds the same "Port: ... Speed: ... bps" text the field was created with, using the
        // current port and rate.
        scannerField.setText("Port: " + CenterPrefs.SERIALPORT +
                             "   Speed: " + CenterPrefs.BAUDRATE + " bps");
        
        
    }


} // end class
