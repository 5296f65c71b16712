/*
 * Computes count, minimum, maximum and mean per output over VALID records whose value reads as a
 * number. It runs once on construction and again from toolbar slot 2.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// per output, count, minimum, maximum and mean of the numeric values of VALID records
public class StatisticsPanel extends JPanel {
    private JTable table = new JTable();

    public StatisticsPanel() {
        super(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        search();
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(2, this::search);
    }

    private void search() {
        DBConnection connection = DBConnection.getConnection();
        // The PostgreSQL ~ test keeps only decimal or exponent numbers, optionally signed and
        // padded with blanks, before the ::float8 casts. For example, " 3.5 ", "-2", ".5", "3."
        // and "1e3" pass, while "abc" and "1.2.3" do not.
        table.setModel(new DefaultTableModel(connection.query(
            "select output, count(*) as count, min(value::float8) as minimum, max(value::float8) as maximum,"
            + " avg(value::float8) as mean from records where record_status = ? and value ~ ?"
            + " group by output order by output",
            "VALID", "^\\s*[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?\\s*$"), connection.columnNames));
    }
}
