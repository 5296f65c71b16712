/*
 * Search (slot 2) splits the text area on whitespace and loads all records of those barcodes, by
 * barcode then date. The rows and column names of that search are kept in fields, so Save (slot 5)
 * writes the same data to grab.csv in the working directory: header first, then one comma-joined
 * line per record.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// all records of the listed barcodes; Save writes them to grab.csv
public class GrabberPanel extends JPanel {
    private JTextArea barcodeArea = new JTextArea(10, 12);
    private JTable table = new JTable();
    private Vector rows = new Vector();
    private Vector columns = new Vector();

    public GrabberPanel() {
        super(new BorderLayout());
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(barcodeArea), new JScrollPane(table)),
            BorderLayout.CENTER);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(2, this::search);
        toolbar.setFunction(5, this::save);
    }

    private void search() {
        DBConnection connection = DBConnection.getConnection();
        rows = connection.query("select barcode, action, action_version, output, value, record_status, tool_id,"
            + " record_date from records where barcode = any(?) order by barcode, record_date",
            (Object) barcodeArea.getText().trim().split("\\s+"));
        columns = connection.columnNames;
        table.setModel(new DefaultTableModel(rows, columns));
    }

    private void save() {
        Path file = Path.of(CenterPrefs.WORKING_DIR, "grab.csv");
        // PrintWriter replaces any existing grab.csv; Save before any Search writes just an empty
        // header line.
        try (PrintWriter out = new PrintWriter(file.toFile())) {
            out.println(String.join(",", columns));
            // Cells are joined as they are, without quoting, and each cell is taken to be a
            // String.
            for (Object row : rows) out.println(String.join(",", (Vector<String>) row));
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            return;
        }
        JOptionPane.showMessageDialog(this, "Saved to " + file);
    }
}
