/*
 * Lists the transfers that leave or reach the current center, newest first, with one row per
 * transfer barcode and center pair, its item count and its latest date. The table is loaded once
 * in the constructor. When the session can write, toolbar function 7 calls open. open writes the
 * selected transfer's item barcodes to a text file in the working directory and passes that file's
 * path to the main frame's Transfer tab.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// the transfers from or to mine, newest first; Open hands the chosen one's barcodes to a Transfer tab
public class ViewTransfersPanel extends JPanel {
    private MainFrame frame;
    private JTable table = new JTable();

    public ViewTransfersPanel(MainFrame frame) {
        super(new BorderLayout());
        this.frame = frame;
        DBConnection db = DBConnection.getConnection();
        // "? in (from_center, to_center)" matches rows where the center is at either end; grouping
        // folds the per-item rows into one line per transfer.
        Vector rows = db.query("select transfer_barcode, from_center, to_center, count(*) as items, max(transfer_date) as transfer_date"
            + " from transfers where ? in (from_center, to_center) group by transfer_barcode, from_center, to_center"
            + " order by max(transfer_date) desc", CenterPrefs.CENTER);
        table.setModel(new DefaultTableModel(rows, db.columnNames));
        table.setDefaultEditor(Object.class, null);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        if (!CenterPrefs.READONLY) toolbar.setFunction(7, this::open); // Transfer tabs need write access
    }

    // writes the barcodes, one a line, to <transfer_barcode>.txt and opens it in a Transfer tab
    private void open() {
        int row = table.getSelectedRow();
        // With no selection the row is -1, and nothing is written.
        if (row < 0) return;
        String transfer = (String) table.getValueAt(row, 0);
        File file = new File(CenterPrefs.WORKING_DIR, transfer + ".txt");
        try {
            // Any earlier file of the same name is overwritten, with one barcode per line in
            // ascending order.
            Files.write(file.toPath(), DBConnection.getConnection().queryOneColumn(
                "select barcode from transfers where transfer_barcode = ? order by barcode", transfer));
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            // After a write failure the message is shown and no tab opens, because the tab would
            // read a missing or stale file.
            return;
        }
        frame.openTransfer(file.getPath());
    }
}
