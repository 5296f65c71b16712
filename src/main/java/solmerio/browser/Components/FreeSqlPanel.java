/*
 * Search (slot 2) runs the text area's statement through show, which either fills the table or,
 * when the connection reports lastError, empties it and shows the error. show is static at package
 * level so other panels can reuse it. Bookmark (slot 6) appends the statement to query.bookmarks
 * in the working directory as a single line.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// runs the typed query and shows its rows; Bookmark appends it to query.bookmarks
public class FreeSqlPanel extends JPanel {
    private JTextArea queryArea = new JTextArea(4, 60);
    private JTable table = new JTable();

    public FreeSqlPanel() {
        super(new BorderLayout());
        add(new JScrollPane(queryArea), BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(2, this::run);
        toolbar.setFunction(6, this::bookmark);
    }

    private void run() {
        show(this, table, queryArea.getText());
    }

    // runs a query as typed into the table, or shows the database's error and an empty table
    static void show(JPanel panel, JTable table, String sql) {
        DBConnection connection = DBConnection.getConnection();
        Vector rows = connection.query(sql);
        // The error is tested instead of the rows, so a failed query is told apart from a
        // successful one with no rows.
        if (connection.lastError != null) {
            // An empty model keeps the rows of an earlier query from staying on screen.
            table.setModel(new DefaultTableModel());
            JOptionPane.showMessageDialog(panel, connection.lastError, "Query failed", JOptionPane.ERROR_MESSAGE);
        } else {
            table.setModel(new DefaultTableModel(rows, connection.columnNames));
        }
    }

    // one query a line in the bookmarks file
    private void bookmark() {
        // Every line break and the whitespace around it become one space, so "select *\n   from t"
        // is stored as "select * from t"; the platform line separator ends the entry.
        String line = queryArea.getText().replaceAll("\\s*\\n\\s*", " ").trim() + System.lineSeparator();
        try {
            // CREATE with APPEND makes the file on first use and adds to its end afterwards.
            Files.writeString(Path.of(CenterPrefs.WORKING_DIR, "query.bookmarks"), line,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }
}
