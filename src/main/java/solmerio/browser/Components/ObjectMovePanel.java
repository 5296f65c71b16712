/*
 * Moves an item under a new parent and lists its assembly events. move checks an assembly rule
 * through AssemblyPanel.allowed when a parent is given, then sets parent_barcode and logs a MOVE
 * row in assembly_history. It then raises the moved flag and the global uncommitted warning and
 * refreshes the table. The changes stay uncommitted until toolbar slot 8 commits them or
 * prepareClose asks. The moved flag links these three methods. The barcode field is restored from
 * and saved to the panel's own prefs file.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JButton;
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

// moves an item under another parent (or none) where an assembly rule allows it; lists the item's assembly events
public class ObjectMovePanel extends JPanel {
    private Path prefs = Path.of(CenterPrefs.INST_DIR, "SolmeRio.prefs3");
    private JTextField barcodeField = new JTextField(12);
    private JTextField parentField = new JTextField(12);
    private JTable table = new JTable();
    /**
     * Set by a successful move and cleared by a slot-8 commit or by prepareClose. It alone decides
     * whether closing asks about pending moves.
     */
    private boolean moved;

    public ObjectMovePanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("barcode:"));
        top.add(barcodeField);
        top.add(new JLabel("new parent (empty: none):"));
        top.add(parentField);
        JButton moveButton = new JButton("Move");
        moveButton.addActionListener(e -> move());
        top.add(moveButton);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table));
        barcodeField.setText(ObjectBrowserPanel.lastBarcode(prefs));
        search();
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(2, this::search);
        toolbar.setFunction(8, () -> { DBConnection.getConnection().commit(); moved = false; });
    }

    // asks whether to commit the moves not yet committed: yes commits, no rolls back
    public void prepareClose() {
        // If no move is pending, no dialog appears.
        if (!moved) return;
        int answer = JOptionPane.showConfirmDialog(this, "Commit the moves not yet committed?", "OMove",
            JOptionPane.YES_NO_OPTION);
        // Any answer other than yes rolls back, including closing the dialog, which returns
        // CLOSED_OPTION.
        if (answer == JOptionPane.YES_OPTION) DBConnection.getConnection().commit();
        else DBConnection.getConnection().rollback();
        // The flag is cleared so that a second call does not ask again.
        moved = false;
    }

    public void close() {
        ObjectBrowserPanel.keepBarcode(prefs, barcodeField.getText());
    }

    private void search() {
        DBConnection db = DBConnection.getConnection();
        Vector rows = db.query("select history_date, operation, parent_barcode from assembly_history"
            + " where barcode = ? order by history_date", barcodeField.getText().trim());
        table.setModel(new DefaultTableModel(rows, db.columnNames));
    }

    private void move() {
        String barcode = barcodeField.getText().trim(), parent = parentField.getText().trim();
        DBConnection db = DBConnection.getConnection();
        // An empty parent skips the rule check, because it means the item is detached from any
        // parent.
        if (!parent.isEmpty() && !AssemblyPanel.allowed(parent, barcode)) {
            JOptionPane.showMessageDialog(this, "No assembly rule allows " + barcode + " under " + parent);
            return;
        }
        // nullif stores an empty parent as SQL NULL. An unknown barcode updates no row, and the
        // insert-select that follows then inserts nothing either.
        db.executeUpdate("update objects set parent_barcode = nullif(?, '') where barcode = ?", parent, barcode);
        // The history row copies parent_barcode after the update, so it records the new parent, or
        // NULL on a detach.
        db.executeUpdate("insert into assembly_history (barcode, parent_barcode, operation)"
            + " select barcode, parent_barcode, 'MOVE' from objects where barcode = ?", barcode);
        moved = true;
        DefaultSettings.showUncommittedWarning = true;
        // The table is reloaded for the field's barcode, so the new MOVE event appears at once.
        search();
    }
}
