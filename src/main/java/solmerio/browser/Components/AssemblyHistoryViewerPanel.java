/*
 * Lists assembly_history rows, newest first, filtered by the barcode field. The constructor loads
 * every row once; Enter or Search reloads with the current field text.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// the assembly events, newest first: all, or those of one barcode (as item or parent)
public class AssemblyHistoryViewerPanel extends JPanel {
    private JTextField barcodeField = new JTextField(12);
    private JTable table = new JTable();

    public AssemblyHistoryViewerPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("barcode (empty: all):"));
        top.add(barcodeField);
        barcodeField.addActionListener(e -> search());
        add(top, BorderLayout.NORTH);
        table.setDefaultEditor(Object.class, null);
        add(new JScrollPane(table), BorderLayout.CENTER);
        // The field is still empty here, so the table starts with all events.
        search();
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(2, this::search);
    }

    private void search() {
        DBConnection db = DBConnection.getConnection();
        // One parameter serves three tests: empty text makes '' in ('', ...) true for every row;
        // otherwise a row passes when the text equals its barcode or its parent_barcode, so "B1"
        // shows B1's own events and those where B1 was the parent.
        Vector rows = db.query("select barcode, parent_barcode, operation, history_date from assembly_history"
            + " where ? in ('', barcode, parent_barcode) order by history_date desc", barcodeField.getText().trim());
        table.setModel(new DefaultTableModel(rows, db.columnNames));
    }
}
