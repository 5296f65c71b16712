/*
 * Records a repair on one barcode. The Repair button inserts a REPAIR record holding the comment,
 * sets the item's status to REPAIRED and shows that item's repairs. Both changes stay uncommitted
 * until toolbar slot 8 commits them.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.db.connect.DBConnection;

// records a repair with its comment and sets the item's status to REPAIRED
public class RepairObjectPanel extends JPanel {
    private JTextField barcode = new JTextField(12);
    private JTextField comment = new JTextField(30);
    private JTable table = new JTable();

    public RepairObjectPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("barcode:"));
        top.add(barcode);
        top.add(new JLabel("comment:"));
        top.add(comment);
        JButton repair = new JButton("Repair");
        repair.addActionListener(e -> repair());
        top.add(repair);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(8, () -> DBConnection.getConnection().commit());
    }

    private void repair() {
        DBConnection c = DBConnection.getConnection();
        String b = barcode.getText().trim();
        // The comment goes into the value column under output COMMENT, with status VALID and the
        // tool from CenterPrefs.TOOL. The barcode is trimmed but the comment is stored as typed.
        c.executeUpdate("insert into records (barcode, action, output, value, record_status, tool_id)"
            + " values (?, 'REPAIR', 'COMMENT', ?, 'VALID', ?)", b, comment.getText(), CenterPrefs.TOOL);
        // The status is overwritten whatever it was before.
        c.executeUpdate("update objects set status = 'REPAIRED' where barcode = ?", b);
        DefaultSettings.showUncommittedWarning = true;
        // The join yields one row per REPAIR record of this barcode, each showing the item's
        // current status, ordered by record_id, so in insertion order.
        table.setModel(new DefaultTableModel(c.query("select o.barcode, o.status, r.value as comment, r.record_date"
            + " from objects o join records r on r.barcode = o.barcode and r.action = 'REPAIR'"
            + " where o.barcode = ? order by r.record_id", b), c.columnNames));
    }
}
