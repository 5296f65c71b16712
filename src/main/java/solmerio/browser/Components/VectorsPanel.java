/*
 * Lists the VALID values of one output by barcode and saves them as a .vec file. The combo is
 * filled once with the outputs that have VALID records. Each selection change reruns search, which
 * keeps the rows it loaded. Toolbar slot 5 writes those same rows to a file named after the
 * output.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// one output's VALID values by barcode; Save writes them to <output>.vec
public class VectorsPanel extends JPanel {
    private JComboBox outputCombo;
    private JTable table = new JTable();
    /**
     * These are the rows last shown, so save writes exactly what the table displays.
     */
    private Vector rows = new Vector();

    public VectorsPanel() {
        super(new BorderLayout());
        outputCombo = new JComboBox(DBConnection.getConnection().queryOneColumn(
            "select distinct output from records where record_status = ? order by output", "VALID"));
        // Changing the output reloads the table and the saved rows.
        outputCombo.addActionListener(e -> search());
        add(outputCombo, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        search();
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(5, this::save);
    }

    private void search() {
        DBConnection connection = DBConnection.getConnection();
        // Ordering by barcode and then date keeps a barcode's repeated values together, oldest
        // first.
        rows = connection.query("select barcode, value from records where output = ? and record_status = ?"
            + " order by barcode, record_date", outputCombo.getSelectedItem(), "VALID");
        table.setModel(new DefaultTableModel(rows, connection.columnNames));
    }

    // one "barcode;value" line per record
    private void save() {
        // The file is named after the selected output, sits in the working directory and replaces
        // any earlier file of that name.
        Path file = Path.of(CenterPrefs.WORKING_DIR, outputCombo.getSelectedItem() + ".vec");
        try (PrintWriter out = new PrintWriter(file.toFile())) {
            // For example, the row B1 and 3.2 becomes the line "B1;3.2".
            for (Object row : rows) out.println(((Vector) row).get(0) + ";" + ((Vector) row).get(1));
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            // On failure the method returns early, so the success message is never shown.
            return;
        }
        JOptionPane.showMessageDialog(this, "Saved to " + file);
    }
}
