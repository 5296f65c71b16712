/*
 * Walks an assembly tree around one barcode. Enter in the field or Search runs search, which loads
 * the item and then climbs parent_barcode links one query per level, putting each parent in front.
 * It then appends the item's children. Open reruns the search on the selected row's barcode, so
 * the user can move up or down the tree. Each run rebuilds the read-only table with a new model.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// a barcode's parent chain (top first), the item itself and its children; Open moves to the chosen row's item
public class AssemblyHistoryNavigatorPanel extends JPanel {
    private JTextField barcodeField = new JTextField(12);
    private JTable table = new JTable();

    public AssemblyHistoryNavigatorPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("barcode:"));
        top.add(barcodeField);
        barcodeField.addActionListener(e -> search());
        add(top, BorderLayout.NORTH);
        // DefaultTableModel reports every column as Object, so removing the Object editor stops
        // editing in all cells.
        table.setDefaultEditor(Object.class, null);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(2, this::search);
        toolbar.setFunction(7, this::open);
    }

    private void search() {
        DBConnection db = DBConnection.getConnection();
        String barcode = barcodeField.getText().trim();
        Vector rows = db.query("select 'item' as relation, barcode, object, type, status from objects where barcode = ?", barcode);
        // Taken right after the item query, so the header shows that query's labels: relation,
        // barcode, object, type, status.
        Vector columns = db.columnNames;
        // An unknown barcode only warns; the search still goes on and lists any objects whose
        // parent_barcode is that text.
        if (rows.isEmpty()) JOptionPane.showMessageDialog(this, "Unknown barcode: " + barcode);
        String b = barcode;
        Vector parent;
        // Each pass finds the parent of b and inserts it at the front, so the topmost ancestor
        // ends first: for C inside B inside A the rows read A, B, C, then C's children.
        while (!(parent = db.query("select 'parent', p.barcode, p.object, p.type, p.status from objects p"
                + " join objects c on p.barcode = c.parent_barcode where c.barcode = ?", b)).isEmpty()) {
            rows.add(0, parent.get(0));
            // Column 1 of the parent row is its barcode; the next pass looks for that barcode's
            // own parent.
            b = (String) ((Vector) parent.get(0)).get(1);
        }
        rows.addAll(db.query("select 'child', barcode, object, type, status from objects where parent_barcode = ? order by barcode",
            barcode));
        table.setModel(new DefaultTableModel(rows, columns));
    }

    private void open() {
        int row = table.getSelectedRow();
        if (row < 0) return;
        // Column 1 holds the barcode in parent, item and child rows alike, so Open works on any
        // row kind.
        barcodeField.setText((String) table.getValueAt(row, 1));
        search();
    }
}
