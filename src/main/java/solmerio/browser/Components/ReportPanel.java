/*
 * Builds a plain-text report of this center once, in the constructor. It has three sections, each
 * from one query that takes CenterPrefs.CENTER as its only parameter. The text is read-only and
 * monospaced. Toolbar slot 5 saves it. The report does not refresh, so newer data needs a new
 * panel.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// a text report of mine: items per object, type and status; transfers in and out
public class ReportPanel extends JPanel {
    private JTextArea text = new JTextArea();

    public ReportPanel() {
        super(new BorderLayout());
        StringBuilder report = new StringBuilder("Report of center " + CenterPrefs.CENTER + "\n");
        section(report, "Items per object, type and status", "select object, type, status, count(*) as items from objects"
            + " where center = ? group by object, type, status order by object, type, status");
        // Rows are grouped by transfer barcode and other center, so items counts what travelled
        // under each transfer barcode. The newest transfer comes first.
        section(report, "Transfers in", "select transfer_barcode, from_center, count(*) as items, max(transfer_date) as transfer_date"
            + " from transfers where to_center = ? group by transfer_barcode, from_center order by max(transfer_date) desc");
        section(report, "Transfers out", "select transfer_barcode, to_center, count(*) as items, max(transfer_date) as transfer_date"
            + " from transfers where from_center = ? group by transfer_barcode, to_center order by max(transfer_date) desc");
        text.setText(report.toString());
        text.setEditable(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(5, this::save);
    }

    // a title, then the column names and rows of a query on mine, tab separated
    private void section(StringBuilder report, String title, String sql) {
        DBConnection db = DBConnection.getConnection();
        Vector rows = db.query(sql, CenterPrefs.CENTER);
        // Each section starts with a blank line, its title and a tab-separated header taken from
        // the query's column names.
        report.append("\n").append(title).append("\n").append(String.join("\t", db.columnNames)).append("\n");
        // String.join needs every cell to be a CharSequence. A row of PCB, A, OK and 3 becomes
        // "PCB", "A", "OK" and "3" separated by tabs.
        for (Object row : rows) report.append(String.join("\t", (Vector) row)).append("\n");
    }

    private void save() {
        try {
            // Any earlier report.txt in the working directory is overwritten.
            Files.writeString(Path.of(CenterPrefs.WORKING_DIR, "report.txt"), text.getText());
            JOptionPane.showMessageDialog(this, "Report saved to report.txt");
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }
}
