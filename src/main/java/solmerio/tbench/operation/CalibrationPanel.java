/*
 * Shows the calibration rows of the configured tool, newest first, below inputs for a parameter
 * and a value. Toolbar function 3 inserts the typed pair for that tool, raises the
 * uncommitted-changes warning and reloads the table. Function 8 commits the shared connection. The
 * insert stays uncommitted until then, but refresh runs on the same connection, so the new row
 * appears at once.
 */
package solmerio.tbench.operation;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.browser.Components.BBToolbar;
import solmerio.db.connect.DBConnection;

// the calibrations of my tool; Add a parameter and value
public class CalibrationPanel extends JPanel {
    private JTextField parameter = new JTextField(12);
    private JTextField value = new JTextField(10);
    private JTable table = new JTable();

    public CalibrationPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("tool " + CenterPrefs.TOOL + "   parameter:"));
        top.add(parameter);
        top.add(new JLabel("value:"));
        top.add(value);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        refresh();
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(3, this::addCalibration);
        toolbar.setFunction(8, () -> DBConnection.getConnection().commit());
    }

    private void addCalibration() {
        DBConnection.getConnection().executeUpdate("insert into tool_calibration (tool_id, parameter, value) values (?, ?, ?)",
            CenterPrefs.TOOL, parameter.getText(), value.getText());
        // Marks the open transaction, so the uncommitted-changes warning shows until commit or
        // rollback clears it.
        DefaultSettings.showUncommittedWarning = true;
        refresh();
    }

    private void refresh() {
        DBConnection c = DBConnection.getConnection();
        // Arguments are evaluated left to right, so columnNames is read after query has run and
        // holds this query's labels.
        table.setModel(new DefaultTableModel(c.query("select parameter, value, calibration_date from tool_calibration"
            + " where tool_id = ? order by calibration_date desc", CenterPrefs.TOOL), c.columnNames));
    }
}
