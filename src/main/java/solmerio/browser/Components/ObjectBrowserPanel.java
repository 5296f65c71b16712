/*
 * Shows an item's assembly tree next to the records of the chosen node. A barcode field sits above
 * a split pane, with the tree on the left and a records table on the right. The constructor
 * restores the last barcode from this panel's prefs file and runs search. search loads the item
 * for that barcode and builds the tree through the recursive node method, then fills the table
 * through showRecords. Each tree selection reruns showRecords, which uses the first word of the
 * node label as the barcode. close writes the field back through keepBarcode. The two static prefs
 * helpers are also used by the history and move panels, each with its own file.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// the tree of an item and what is assembled in it; the chosen node's records beside it
public class ObjectBrowserPanel extends JPanel {
    /**
     * Each panel keeps its barcode in its own file: this one uses SolmeRio.prefs, the history
     * panel SolmeRio.prefs2 and the move panel SolmeRio.prefs3, so their saved barcodes do not
     * overwrite one another.
     */
    private Path prefs = Path.of(CenterPrefs.INST_DIR, "SolmeRio.prefs");
    private JTextField barcodeField = new JTextField(12);
    /**
     * The null root shows an empty tree until search installs a model.
     */
    private JTree tree = new JTree(new DefaultTreeModel(null));
    private JTable recordsTable = new JTable();

    public ObjectBrowserPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("barcode:"));
        top.add(barcodeField);
        add(top, BorderLayout.NORTH);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(recordsTable));
        split.setDividerLocation(300);
        add(split);
        // Every selection change, and also a cleared selection, reruns the records query for the
        // selected node.
        tree.addTreeSelectionListener(e -> showRecords());
        // The barcode must be restored before search, so that the panel opens on the last item
        // viewed.
        barcodeField.setText(ObjectBrowserPanel.lastBarcode(prefs));
        search();
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        // Toolbar slot 2 reruns the search for whatever barcode is currently in the field.
        toolbar.setFunction(2, this::search);
    }

    public void close() {
        ObjectBrowserPanel.keepBarcode(prefs, barcodeField.getText());
    }

    // the last barcode of a TreeViewer tab, kept in a file of the installation directory
    static String lastBarcode(Path prefs) {
        try {
            // A missing file gives an empty barcode. The content is trimmed, so a file holding
            // "AB12" followed by a newline yields "AB12".
            return Files.exists(prefs) ? Files.readString(prefs).trim() : "";
        } catch (IOException e) {
            // A read failure is only printed, and the panel then starts as if no file existed.
            System.err.println(e.getMessage());
            return "";
        }
    }

    static void keepBarcode(Path prefs, String barcode) {
        try {
            // The whole file is overwritten with the trimmed barcode. A write failure is only
            // printed, so closing goes on.
            Files.writeString(prefs, barcode.trim());
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
    }

    private void search() {
        Vector rows = DBConnection.getConnection().query(
            "select barcode, object, type from objects where barcode = ?", barcodeField.getText().trim());
        // Only the first matching row becomes the root. An unknown or empty barcode gives an empty
        // result, and so a model with a null root and an empty tree.
        tree.setModel(new DefaultTreeModel(rows.isEmpty() ? null : node((Vector) rows.get(0))));
        // getRowCount grows as each row expands, so this loop also reaches the children that
        // become visible and opens the whole tree.
        for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
        // A new model has no selection, so this empties the records table instead of leaving the
        // previous item's records.
        showRecords();
    }

    // a node "barcode object/type" holding the items whose parent it is
    private DefaultMutableTreeNode node(Vector item) {
        // The label starts with the barcode followed by a space, and showRecords depends on that.
        // For example, the row (B1, PCB, A) gives "B1 PCB/A".
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item.get(0) + " " + item.get(1) + "/" + item.get(2));
        // One query runs per node. The recursion goes depth-first through parent_barcode links,
        // with siblings in barcode order.
        for (Object child : DBConnection.getConnection().query(
                "select barcode, object, type from objects where parent_barcode = ? order by barcode", item.get(0))) {
            node.add(node((Vector) child));
        }
        return node;
    }

    private void showRecords() {
        Object node = tree.getLastSelectedPathComponent();
        DBConnection db = DBConnection.getConnection();
        Vector rows = db.query("select record_date, action, action_version, output, value, record_status, tool_id"
            + " from records where barcode = ? order by record_date", node == null ? "" : node.toString().split(" ")[0]);
        // The header comes from the connection's columnNames, read straight after the query, as
        // every panel here does.
        recordsTable.setModel(new DefaultTableModel(rows, db.columnNames));
    }
}
