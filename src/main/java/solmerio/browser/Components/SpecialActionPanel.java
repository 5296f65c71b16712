/*
 * Records one action result on a barcode. DefaultActionPanel supplies the action, its version, the
 * output and the output status, and the user types the barcode and value. Toolbar slot 3 inserts
 * the record and shows all records of that barcode. Slot 8 commits.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.db.connect.DBConnection;

// records an action, output, status and value on a barcode; Add
public class SpecialActionPanel extends JPanel {
    private JTextField barcode = new JTextField(12);
    private DefaultActionPanel action = new DefaultActionPanel("action");
    private JTextField value = new JTextField(10);
    private JTable table = new JTable();

    public SpecialActionPanel() {
        super(new BorderLayout());
        // The action panel starts on the default object, type and version from DefaultSettings.
        action.setSelection(DefaultSettings.defaultObject, DefaultSettings.defaultObjectType, DefaultSettings.defaultObjectVersion);
        JPanel top = new JPanel();
        top.add(new JLabel("barcode:"));
        top.add(barcode);
        top.add(action);
        top.add(new JLabel("value:"));
        top.add(value);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(3, this::record);
        toolbar.setFunction(8, () -> DBConnection.getConnection().commit());
    }

    private void record() {
        DBConnection c = DBConnection.getConnection();
        String b = barcode.getText().trim();
        // The seven placeholders follow the column order. The barcode is trimmed, the value is
        // stored as typed and the tool comes from CenterPrefs.TOOL.
        c.executeUpdate("insert into records (barcode, action, action_version, output, value, record_status, tool_id)"
            + " values (?, ?, ?, ?, ?, ?, ?)", b, action.getAction(), action.getActionVersion(), action.getOutput(),
            value.getText(), action.getOutputStatus(), CenterPrefs.TOOL);
        // The insert stays uncommitted until toolbar slot 8 commits it.
        DefaultSettings.showUncommittedWarning = true;
        // Every record of the barcode is listed in record_id order, including the one just
        // inserted.
        table.setModel(new DefaultTableModel(c.query("select record_id, action, action_version, output, value, record_status,"
            + " tool_id, record_date from records where barcode = ? order by record_id", b), c.columnNames));
    }
}
