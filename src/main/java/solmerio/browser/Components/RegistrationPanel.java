/*
 * Registers new items at this center. The combos start on the default object, type and version.
 * Toolbar slot 3 runs register and slot 8 commits. register checks the barcode format, then checks
 * that the barcode is not yet registered, then inserts the item with status OK. It sets the global
 * uncommitted warning and reloads the table of this center's items, newest first.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.db.connect.DBConnection;

// registers new items at my center; Add
public class RegistrationPanel extends JPanel {
    private QCSelectObjects selection = new QCSelectObjects(true);
    private JTextField barcode = new JTextField(12);
    private JTable table = new JTable();

    public RegistrationPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(selection);
        top.add(new JLabel("barcode:"));
        top.add(barcode);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        refresh();
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(3, this::register);
        toolbar.setFunction(8, () -> DBConnection.getConnection().commit());
    }

    private void register() {
        DBConnection c = DBConnection.getConnection();
        String b = barcode.getText().trim();
        // String.matches requires the whole trimmed barcode to fit the regular expression in
        // DefaultSettings.barcodeFormat.
        if (!b.matches(DefaultSettings.barcodeFormat)) {
            JOptionPane.showMessageDialog(this, b + " does not match the barcode format " + DefaultSettings.barcodeFormat);
        } else if (!"'NOT FOUND'".equals(c.queryOneWord("select barcode from objects where barcode = ?", b))) {
            JOptionPane.showMessageDialog(this, b + " is already registered");
        } else {
            // The selections are inserted as they are, so an empty combo inserts null. The center
            // always comes from CenterPrefs.CENTER.
            c.executeUpdate("insert into objects (barcode, object, type, version, center, status) values (?, ?, ?, ?, ?, 'OK')",
                b, selection.GetObjectSelection(), selection.GetTypeSelection(), selection.GetVersionSelection(), CenterPrefs.CENTER);
            // The insert stays uncommitted until toolbar slot 8 commits it.
            DefaultSettings.showUncommittedWarning = true;
            refresh();
        }
    }

    private void refresh() {
        DBConnection c = DBConnection.getConnection();
        // Only items registered at this center are listed.
        table.setModel(new DefaultTableModel(c.query("select barcode, object, type, version, status, registration_date"
            + " from objects where center = ? order by registration_date desc", CenterPrefs.CENTER), c.columnNames));
    }
}
