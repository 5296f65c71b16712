/*
 * Lists everything that happened to one barcode in a single table. One SQL statement joins
 * registration, transfers, assembly events and records through union all and sorts them by date.
 * The barcode is restored from this panel's own prefs file on construction and saved on close,
 * both through the ObjectBrowserPanel helpers. Toolbar slot 2 reruns the query.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// one barcode's registration, transfers, assembly events and records, by date
public class ObjectHistoryPanel extends JPanel {
    /**
     * Each branch yields three columns: a date, an event name and a text detail. The column names
     * come from the aliases of the first branch. "order by 1" sorts the whole union by date. The
     * assembly branch matches the barcode as either child or parent, so a move shows up in the
     * history of the item and of its parent.
     */
    private static final String HISTORY =
        "select registration_date as date, 'REGISTERED' as event, concat(object, ' ', type, ' at ', center) as detail"
        + " from objects where barcode = ?"
        + " union all select transfer_date, 'TRANSFER', concat(transfer_barcode, ': ', from_center, ' -> ', to_center)"
        + " from transfers where barcode = ?"
        + " union all select history_date, operation, concat('child ', barcode, ', parent ', parent_barcode)"
        + " from assembly_history where barcode = ? or parent_barcode = ?"
        + " union all select record_date, 'RECORD', concat(action, ' ', output, ' = ', value, ' ', record_status)"
        + " from records where barcode = ? order by 1";
    private Path prefs = Path.of(CenterPrefs.INST_DIR, "SolmeRio.prefs2");
    private JTextField barcodeField = new JTextField(12);
    private JTable table = new JTable();

    public ObjectHistoryPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("barcode:"));
        top.add(barcodeField);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table));
        barcodeField.setText(ObjectBrowserPanel.lastBarcode(prefs));
        search();
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(2, this::search);
    }

    public void close() {
        ObjectBrowserPanel.keepBarcode(prefs, barcodeField.getText());
    }

    private void search() {
        String b = barcodeField.getText().trim();
        DBConnection db = DBConnection.getConnection();
        // The statement has five placeholders, so the barcode is passed five times, once per
        // branch condition and in order. A new branch needs another argument here.
        Vector rows = db.query(HISTORY, b, b, b, b, b);
        table.setModel(new DefaultTableModel(rows, db.columnNames));
    }
}
