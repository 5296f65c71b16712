/*
 * Edits the parent_barcode link of objects and logs each change. assemble checks allowed first,
 * then links the child only if it is free. disassemble unlinks the child only if it sits in the
 * given parent. Each successful change goes through history, which inserts an assembly_history
 * row, raises the uncommitted flag and refreshes the list of the parent's children. Commit (slot
 * 8) commits the shared connection.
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

// assembles a child into a parent (Add) or frees it (Remove); lists the parent's children
public class AssemblyPanel extends JPanel {
    private JTextField parent = new JTextField(12);
    private JTextField child = new JTextField(12);
    private JTable table = new JTable();

    public AssemblyPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("parent:"));
        top.add(parent);
        top.add(new JLabel("child:"));
        top.add(child);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(2, this::refresh);
        toolbar.setFunction(3, this::assemble);
        toolbar.setFunction(4, this::disassemble);
        toolbar.setFunction(8, () -> DBConnection.getConnection().commit());
    }

    private void assemble() {
        DBConnection c = DBConnection.getConnection();
        String p = parent.getText().trim(), ch = child.getText().trim();
        // The rule check comes first, so a disallowed pair never touches objects; an unknown
        // parent or child also lands here because the join finds no row.
        if (!allowed(p, ch)) {
            JOptionPane.showMessageDialog(this, "No assembly rule allows " + ch + " in " + p);
        } else if (c.executeUpdate("update objects set parent_barcode = ? where barcode = ? and parent_barcode is null", p, ch) < 1) {
            JOptionPane.showMessageDialog(this, ch + " is not free");
        } else {
            history(ch, p, "ASSEMBLE");
        }
    }

    // whether an assembly rule allows the child's object and type in the parent's
    static boolean allowed(String parent, String child) {
        // queryOneWord returns the count as text, and any value other than "0" counts as allowed,
        // e.g. "2" when two rules match the pair.
        return !"0".equals(DBConnection.getConnection().queryOneWord("select count(*) from assembly_rules r, objects p,"
            + " objects c where p.barcode = ? and c.barcode = ? and r.parent_object = p.object and r.parent_type = p.type"
            + " and r.child_object = c.object and r.child_type = c.type", parent, child));
    }

    private void disassemble() {
        String p = parent.getText().trim(), ch = child.getText().trim();
        // A wrong parent or unknown child updates 0 rows, so nothing is logged and no message
        // appears.
        if (DBConnection.getConnection().executeUpdate(
                "update objects set parent_barcode = null where barcode = ? and parent_barcode = ?", ch, p) > 0) {
            history(ch, p, "REMOVE");
        }
    }

    private void history(String ch, String p, String operation) {
        // Child first, then parent, in the same order as the insert's column list.
        DBConnection.getConnection().executeUpdate(
            "insert into assembly_history (barcode, parent_barcode, operation) values (?, ?, ?)", ch, p, operation);
        DefaultSettings.showUncommittedWarning = true;
        refresh();
    }

    private void refresh() {
        DBConnection c = DBConnection.getConnection();
        // Shows the children of whatever the parent field holds now, not only the barcode just
        // changed.
        table.setModel(new DefaultTableModel(c.query("select barcode, object, type, status from objects"
            + " where parent_barcode = ? order by barcode", parent.getText().trim()), c.columnNames));
    }
}
