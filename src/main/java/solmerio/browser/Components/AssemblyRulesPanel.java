/*
 * Shows assembly_rules sorted on all four columns. Outside read-only mode, two QCSelectObjects
 * choosers pick the parent and child. Add inserts their object and type selections as a rule, and
 * Remove deletes the rule of the selected row. Each write raises the uncommitted flag and reloads
 * the table. In read-only mode the choosers are never built and no panel slot is set.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.db.connect.DBConnection;

// the assembly rules; with write access Add (parent and child object/type) and Remove
public class AssemblyRulesPanel extends JPanel {
    private JTable table = new JTable();
    /**
     * Stay null in read-only mode; addRule is the only reader, and it is reachable only through
     * slot 3, which is set only when not read-only.
     */
    private QCSelectObjects parent, child;

    public AssemblyRulesPanel() {
        super(new BorderLayout());
        if (!CenterPrefs.READONLY) {
            JPanel choice = new JPanel(new GridLayout(2, 1));
            choice.add(parent = new QCSelectObjects(false));
            choice.add(child = new QCSelectObjects(false));
            parent.setBorder(BorderFactory.createTitledBorder("parent"));
            child.setBorder(BorderFactory.createTitledBorder("child"));
            add(choice, BorderLayout.NORTH);
        }
        table.setDefaultEditor(Object.class, null);
        add(new JScrollPane(table), BorderLayout.CENTER);
        load();
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        // Read-only mode sets no Search slot either, so the table keeps what the constructor
        // loaded.
        if (CenterPrefs.READONLY) {
            toolbar.gotosafemodereadonly();
            return;
        }
        toolbar.gotosafemode();
        toolbar.setFunction(3, this::addRule);
        toolbar.setFunction(4, this::removeRule);
        toolbar.setFunction(8, () -> DBConnection.getConnection().commit());
    }

    private void load() {
        DBConnection db = DBConnection.getConnection();
        Vector rows = db.query("select parent_object, parent_type, child_object, child_type from assembly_rules order by 1, 2, 3, 4");
        table.setModel(new DefaultTableModel(rows, db.columnNames));
    }

    private void addRule() {
        // Values go in by position: parent object, parent type, child object, child type, the same
        // order the load query lists.
        DBConnection.getConnection().executeUpdate("insert into assembly_rules values (?, ?, ?, ?)", parent.GetObjectSelection(),
            parent.GetTypeSelection(), child.GetObjectSelection(), child.GetTypeSelection());
        DefaultSettings.showUncommittedWarning = true;
        load();
    }

    private void removeRule() {
        int row = table.getSelectedRow();
        if (row < 0) return;
        // The four cells of the selected row pick the rule; every row equal on all four is
        // deleted, duplicates included.
        DBConnection.getConnection().executeUpdate("delete from assembly_rules where parent_object = ? and parent_type = ?"
            + " and child_object = ? and child_type = ?", table.getValueAt(row, 0), table.getValueAt(row, 1),
            table.getValueAt(row, 2), table.getValueAt(row, 3));
        DefaultSettings.showUncommittedWarning = true;
        load();
    }
}
