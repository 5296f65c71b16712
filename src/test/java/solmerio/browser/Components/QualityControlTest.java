/*
 * Tests the free query, query bookmark, statistics, vector, grabber and table-description panels.
 * Each test inserts records rows, opens the panel and reads back its JTable through shown, its
 * JList, or the files it writes under CenterPrefs.WORKING_DIR. shown flattens a table into
 * comma-separated lines, header first, so each check compares one string.
 */
package solmerio.browser.Components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import solmerio.browser.Common.CenterPrefs;

class QualityControlTest extends Gui {
    /**
     * Only a common prefix for inserts into records; each test appends its own value tuples, valid
     * and invalid alike.
     */
    static final String OK = "insert into records (barcode, output, value, record_status) values ";

    // the open transaction of the frame's connection would block the next test's truncate
    // the table a panel shows: header, then one line per row
    static String shown(Container p) throws Exception {
        return edt(() -> {
            JTable t = (JTable) find(p, JTable.class, c -> true);
            StringBuilder s = new StringBuilder();
            // A table with no columns gives an empty string, which is what a failed query is
            // expected to leave.
            for (int c = 0; c < t.getColumnCount(); c++) s.append(c > 0 ? "," : "").append(t.getColumnName(c));
            for (int r = 0; r < t.getRowCount(); r++) {
                s.append("\n");
                for (int c = 0; c < t.getColumnCount(); c++) s.append(c > 0 ? "," : "").append(t.getValueAt(r, c));
            }
            return s.toString();
        });
    }

    static void type(Container p, String text) throws Exception {
        edt(() -> { ((JTextComponent) find(p, JTextComponent.class, c -> true)).setText(text); return null; });
    }

    static JList list(Container p) {
        return (JList) find(p, JList.class, c -> true);
    }

    static Path file(String name) {
        return Path.of(CenterPrefs.WORKING_DIR, name);
    }

    @Test
    void freeSqlRunsShowsErrorsAndBookmarks() throws Exception {
        sql(OK + "('00000001', 'A', '4', 'VALID'), ('00000002', 'A', '5', 'VALID')");
        loggedIn(false);
        FreeSqlPanel p = open("Free SQL query");
        type(p, "select barcode as code, value from records order by barcode");
        toolbar("Search");
        assertEquals("code,value\n00000001,4\n00000002,5", shown(p));
        type(p, "select nothing from nowhere");
        toolbar("Search");
        // The database error, which names the missing table, reaches the user as a dialog message,
        // and the table is then emptied.
        assertTrue(answer(JOptionPane.OK_OPTION).contains("nowhere"));
        assertEquals("", shown(p));
        type(p, "select 1");
        toolbar("Bookmark");
        assertEquals(List.of("select 1"), Files.readAllLines(file("query.bookmarks")));
    }

    @Test
    void queryBookmarksRunRemoveAndReread() throws Exception {
        sql(OK + "('00000001', 'A', '4', 'VALID')");
        loggedIn(false);
        Files.write(file("query.bookmarks"), List.of("select 1 as one", "select barcode from records"));
        QueryBookmarksPanel p = open("Query Bookmarks");
        edt(() -> { list(p).setSelectedIndex(1); return null; });
        // Selecting the second bookmark runs its query at once, with no Search click.
        assertEquals("barcode\n00000001", shown(p));
        toolbar("Remove");
        assertEquals(List.of("select 1 as one"), Files.readAllLines(file("query.bookmarks")));
        Files.write(file("query.bookmarks"), List.of("select 2"), java.nio.file.StandardOpenOption.APPEND);
        open("Free SQL query");
        // Returning to the tab rereads query.bookmarks, so the line appended outside the panel
        // makes two entries.
        edt(() -> { frame.tabPane.setSelectedComponent(p); return null; });
        assertEquals(2, (int) edt(() -> list(p).getModel().getSize()));
    }

    @Test
    void statisticsOfNumericValidValues() throws Exception {
        sql(OK + "('1', 'A', '1', 'VALID'), ('2', 'A', ' 2.5', 'VALID'), ('3', 'A', 'bad', 'VALID'),"
            + " ('4', 'A', '100', 'INVALID'), ('5', 'B', '-3e0', 'VALID')");
        loggedIn(false);
        // Only VALID values that parse as numbers count. For A, 1 and 2.5 (leading space allowed)
        // give count 2 and mean 1.75, while 'bad' and the INVALID 100 are skipped; B's -3e0 reads
        // as -3.
        assertEquals("output,count,minimum,maximum,mean\nA,2,1,2.5,1.75\nB,1,-3,-3,-3", shown(open("Statistics")));
    }

    @Test
    void vectorsShowAndSave() throws Exception {
        sql(OK + "('00000002', 'B', '5', 'VALID'), ('00000001', 'B', '4', 'VALID'), ('00000003', 'B', '9', 'INVALID'),"
            + " ('00000001', 'A', '7', 'VALID')");
        loggedIn(false);
        VectorsPanel p = open("Vectors");
        edt(() -> { ((JComboBox) find(p, JComboBox.class, c -> true)).setSelectedItem("B"); return null; });
        // Only VALID rows of output B, in barcode order: 00000003 is INVALID, and the output A row
        // belongs to another output.
        assertEquals("barcode,value\n00000001,4\n00000002,5", shown(p));
        toolbar("Save");
        answer(JOptionPane.OK_OPTION);
        // The file is named after the output and holds one barcode;value line per row.
        assertEquals(List.of("00000001;4", "00000002;5"), Files.readAllLines(file("B.vec")));
    }

    @Test
    void grabberShowsAndSavesRecordsOfListedBarcodes() throws Exception {
        sql(OK + "('00000001', 'A', '4', 'VALID'), ('00000002', 'A', '5', 'VALID'), ('00000003', 'B', '6', 'INVALID')");
        loggedIn(false);
        GrabberPanel p = open("Grabber");
        // One barcode per line; both records come back, including the INVALID one of 00000003, so
        // the table has 2 rows.
        type(p, "00000001\n00000003\n");
        toolbar("Search");
        assertEquals(2, (int) edt(() -> ((JTable) find(p, JTable.class, c -> true)).getRowCount()));
        toolbar("Save");
        answer(JOptionPane.OK_OPTION);
        List<String> lines = Files.readAllLines(file("grab.csv"));
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("barcode,action,action_version,output,value,record_status"));
        // Columns with no value are written as null.
        assertTrue(lines.get(2).startsWith("00000003,null,null,B,6,INVALID"));
    }

    @Test
    void tablesDescriptionListsTablesAndColumns() throws Exception {
        loggedIn(false);
        TablesDescriptionPanel p = open("Tables Description");
        // Table names are listed in upper case, and the table gives each column's name and SQL
        // type name, first column to last.
        edt(() -> { list(p).setSelectedValue("TRANSFERS", false); return null; });
        assertTrue(shown(p).startsWith("column_name,data_type\ntransfer_barcode,character varying\nbarcode,character varying"));
        assertTrue(shown(p).endsWith("transfer_date,timestamp without time zone"));
    }
}
