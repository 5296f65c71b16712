/*
 * Lists the names in the working directory. On Open (slot 7) it reads the chosen file. Each line
 * with exactly three ';' fields whose barcode appears once in objects becomes a records row, using
 * the action, action version and output status defaults and the tool from CenterPrefs; other lines
 * are rejected. Each line and its outcome go into the result table, and Commit (slot 8) commits.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.db.connect.DBConnection;

// Load File: Open turns the lines barcode;output;value of a working directory file into records
public class FileTreatment extends JPanel {
    /**
     * The names are read once, when the panel is built; files added later do not appear.
     */
    private JComboBox file = new JComboBox(new File(CenterPrefs.WORKING_DIR).list());
    private DefaultTableModel result = new DefaultTableModel(new String[]{"line", "result"}, 0);

    public FileTreatment() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("file:"));
        top.add(file);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(result)), BorderLayout.CENTER);
    }

    public void switchTBContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(7, this::treat);
        toolbar.setFunction(8, () -> DBConnection.getConnection().commit());
    }

    private void treat() {
        DBConnection c = DBConnection.getConnection();
        // Clears the previous run's results.
        result.setRowCount(0);
        try {
            // readAllLines reads the whole file before the loop starts, so a read failure records
            // nothing.
            for (String line : Files.readAllLines(Paths.get(CenterPrefs.WORKING_DIR, (String) file.getSelectedItem()))) {
                // split drops trailing empty fields, so "12345678;temp;" gives 2 fields and is
                // rejected, while "12345678;temp;21.5" gives 3.
                String[] v = line.split(";");
                // The count must be exactly "1": a barcode that is missing, or present twice, is
                // rejected.
                boolean known = v.length == 3 && "1".equals(c.queryOneWord("select count(*) from objects where barcode = ?", v[0]));
                if (known) {
                    c.executeUpdate("insert into records (barcode, action, action_version, output, value, record_status, tool_id)"
                        + " values (?, ?, ?, ?, ?, ?, ?)", v[0], DefaultSettings.defaultAction, DefaultSettings.defaultActionVersion,
                        v[1], v[2], DefaultSettings.defaultOutputStatus, CenterPrefs.TOOL);
                    DefaultSettings.showUncommittedWarning = true;
                }
                result.addRow(new Object[]{line, known ? "recorded" : "rejected"});
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Cannot read " + file.getSelectedItem() + ": " + e);
        }
    }
}
