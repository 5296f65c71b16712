/*
 * Shows, in a read-only table, each parent object of the current center paired row by row with
 * each of its children. The rows come from one self-join query run when the panel is built, so
 * later changes need a new panel. switchToolbarContext picks the toolbar mode from the read-only
 * flag.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// the assembled pairs at mine: parent barcode and object, child barcode and object
public class ViewConnectionsPanel extends JPanel {
    public ViewConnectionsPanel() {
        super(new BorderLayout());
        DBConnection db = DBConnection.getConnection();
        Vector rows = db.query("select p.barcode as parent_barcode, p.object as parent_object, c.barcode as child_barcode,"
            + " c.object as child_object from objects c join objects p on p.barcode = c.parent_barcode where p.center = ?"
            + " order by p.barcode, c.barcode", CenterPrefs.CENTER);
        JTable table = new JTable(new DefaultTableModel(rows, db.columnNames));
        // A null default editor for Object leaves the table with no editor for its String cells,
        // so no cell can be edited.
        table.setDefaultEditor(Object.class, null);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
    }
}
