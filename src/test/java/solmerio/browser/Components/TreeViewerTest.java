/*
 * Exercises the object browser, object history and move panels on one small hierarchy: module
 * 10000001 holding chip 10000002 holding pad 10000003, plus a free module 10000004. Helpers read
 * the panel's JTree rows, one JTable column or its first text field on the event thread. The
 * browser and history tests close and reopen a panel to check that it comes back on the last
 * searched barcode.
 */
package solmerio.browser.Components;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

class TreeViewerTest extends Gui {
    static final String ITEMS = "insert into objects (barcode, object, type, center, parent_barcode) values"
        + " ('10000001', 'MODULE', 'M', 'LYON', null), ('10000002', 'CHIP', 'C', 'LYON', '10000001'),"
        + " ('10000003', 'PAD', 'P', 'LYON', '10000002'), ('10000004', 'MODULE', 'M', 'LYON', null)";

    void type(JPanel p, int field, String text) throws Exception {
        // The index picks among the panel's text fields; in OMove, field 0 is the item to move and
        // field 1 the new parent.
        edt(() -> { ((JTextField) findAll(p, JTextField.class).get(field)).setText(text); return null; });
    }

    String field(JPanel p) throws Exception {
        return edt(() -> ((JTextField) find(p, JTextField.class, c -> true)).getText());
    }

    List<Object> column(JPanel p, int col) throws Exception {
        return edt(() -> {
            JTable t = (JTable) find(p, JTable.class, c -> true);
            List<Object> values = new ArrayList<>();
            for (int r = 0; r < t.getRowCount(); r++) values.add(t.getValueAt(r, col));
            return values;
        });
    }

    List<String> tree(JPanel p) throws Exception {
        return edt(() -> {
            JTree t = (JTree) find(p, JTree.class, c -> true);
            List<String> rows = new ArrayList<>();
            // Only visible rows count, so the expected list also proves that the tree is expanded
            // down to the pad.
            for (int r = 0; r < t.getRowCount(); r++) rows.add(t.getPathForRow(r).getLastPathComponent().toString());
            return rows;
        });
    }

    @Test
    void browserShowsTreeAndRecordsAndStartsOnLastBarcode() throws Exception {
        sql(ITEMS, "insert into records (barcode, action, output, value) values ('10000002', 'TEST', 'GAIN', '4.2')");
        loggedIn(false);
        JPanel p = open("OBrowser");
        type(p, 0, "10000001");
        toolbar("Search");
        var expected = List.of("10000001 MODULE/M", "10000002 CHIP/C", "10000003 PAD/P");
        assertEquals(expected, tree(p));
        edt(() -> { ((JTree) find(p, JTree.class, c -> true)).setSelectionRow(1); return null; });
        // Selecting row 1, the chip, fills the table with that chip's records; column 3 holds the
        // output.
        assertEquals(List.of("GAIN"), column(p, 3));
        edt(() -> { frame.closeTab(p); return null; });
        JPanel again = open("OBrowser");
        assertEquals("10000001", field(again));
        assertEquals(expected, tree(again));
    }

    @Test
    void historyListsEventsByDateAndStartsOnLastBarcode() throws Exception {
        // The events are inserted out of date order, so the expected order REGISTERED, TRANSFER,
        // ASSEMBLE, RECORD comes from the dates, January to April.
        sql(ITEMS, "update objects set registration_date = '2020-01-01' where barcode = '10000002'",
            "insert into records (barcode, action, output, value, record_date) values ('10000002', 'TEST', 'GAIN', '4', '2020-04-01')",
            "insert into assembly_history values ('10000002', '10000001', 'ASSEMBLE', '2020-03-01')",
            "insert into transfers values ('T-1', '10000002', 'CERN', 'LYON', '2020-02-01')");
        loggedIn(false);
        JPanel p = open("OHistory");
        type(p, 0, "10000002");
        toolbar("Search");
        var expected = List.of("REGISTERED", "TRANSFER", "ASSEMBLE", "RECORD");
        assertEquals(expected, column(p, 1));
        edt(() -> { frame.closeTab(p); return null; });
        JPanel again = open("OHistory");
        assertEquals("10000002", field(again));
        assertEquals(expected, column(again, 1));
    }

    @Test
    void moveFollowsRulesAndAsksToCommitOnClose() throws Exception {
        sql(ITEMS, "insert into assembly_rules values ('MODULE', 'M', 'CHIP', 'C')");
        loggedIn(true);
        JPanel p = open("OMove");
        type(p, 0, "10000002");
        type(p, 1, "10000004");
        // The click is queued with later, since a click here can open a modal dialog that answer
        // must dismiss.
        later(() -> button(p, "Move").doClick());
        idle();
        assertEquals(List.of("MOVE"), column(p, 1));
        type(p, 0, "10000003");
        later(() -> button(p, "Move").doClick());
        // The only rule lets MODULE M hold CHIP C, so a pad cannot go under a module.
        assertTrue(answer(JOptionPane.OK_OPTION).contains("No assembly rule"));
        later(() -> frame.closeTab(p));
        // YES commits the first move: the chip now hangs under 10000004, the pad stays under the
        // chip, and history holds one MOVE row.
        answer(JOptionPane.YES_OPTION);
        assertEquals("10000004", committed("select parent_barcode from objects where barcode = '10000002'"));
        assertEquals("10000002", committed("select parent_barcode from objects where barcode = '10000003'"));
        assertEquals("10000004", committed("select parent_barcode from assembly_history where operation = 'MOVE'"));

        JPanel again = open("OMove");
        type(again, 0, "10000002");
        // Declining the commit on close discards this second move with an empty new parent, so the
        // chip keeps 10000004 and history still counts 1 row.
        type(again, 1, "");
        later(() -> button(again, "Move").doClick());
        idle();
        later(() -> frame.closeTab(again));
        answer(JOptionPane.NO_OPTION);
        assertEquals("10000004", committed("select parent_barcode from objects where barcode = '10000002'"));
        assertEquals("1", committed("select count(*) from assembly_history"));
    }
}
