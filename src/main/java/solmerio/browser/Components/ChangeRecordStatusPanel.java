/*
 * Search (slot 2) lists the records of the typed barcode by record_id. Selecting a row and
 * pressing Set status writes the combo's status to that record, raises the uncommitted flag and
 * reloads. Commit (slot 8) commits the shared connection.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.db.connect.DBConnection;

// a barcode's records (Search); sets the chosen one's status
public class ChangeRecordStatusPanel extends JPanel {
    private JTextField barcode = new JTextField(12);
    private JComboBox status = new JComboBox(new String[]{"VALID", "INVALID"});
    private JTable table = new JTable();

    public ChangeRecordStatusPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("barcode:"));
        top.add(barcode);
        top.add(new JLabel("status:"));
        top.add(status);
        // The button sits on the panel, not the toolbar, so the toolbar's read-only mode does not
        // disable it.
        JButton set = new JButton("Set status");
        set.addActionListener(e -> setStatus());
        top.add(set);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(2, this::refresh);
        toolbar.setFunction(8, () -> DBConnection.getConnection().commit());
    }

    private void setStatus() {
        int row = table.getSelectedRow();
        // With no row selected nothing is written.
        if (row < 0) return;
        DBConnection.getConnection().executeUpdate("update records set record_status = ? where record_id = ?",
            status.getSelectedItem(), Integer.valueOf((String) table.getValueAt(row, 0)));
        DefaultSettings.showUncommittedWarning = true;
        refresh();
    }

    private void refresh() {
        DBConnection c = DBConnection.getConnection();
        table.setModel(new DefaultTableModel(c.query("select record_id, action, action_version, output, value, record_status,"
            + " tool_id, record_date from records where barcode = ? order by record_id", barcode.getText().trim()), c.columnNames));
    }
}
