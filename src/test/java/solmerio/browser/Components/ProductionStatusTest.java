/*
 * Drives the inventory, bookmark, transfer, report, assembly-rule, connection and assembly-history
 * panels against rows inserted by items, transfers or inline sql. Each test then checks what the
 * panel shows in its JTable, JList or JTextArea, what it writes under CenterPrefs.WORKING_DIR, or
 * what a commit leaves in the database. The small helpers read or change the panel's JTable or
 * text field inside edt, which hands back the lambda's result to the test thread.
 */
package solmerio.browser.Components;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.*;

import org.junit.jupiter.api.Test;

import solmerio.browser.Common.CenterPrefs;

class ProductionStatusTest extends Gui {
    // LYON: 1 BOARD holds 2 ASIC, which holds 6 CHIP; 3 ASIC broken. CERN: 4 BOARD holds 5 ASIC
    void items() throws Exception {
        sql("insert into object_description values ('ASIC','A','1'), ('BOARD','B','1'), ('CHIP','C','1')",
            "insert into objects (barcode, object, type, version, center, status, parent_barcode) values"
            + " ('00000001','BOARD','B','1','LYON','OK',null), ('00000002','ASIC','A','1','LYON','OK','00000001'),"
            + " ('00000003','ASIC','A','1','LYON','BROKEN',null), ('00000004','BOARD','B','1','CERN','OK',null),"
            + " ('00000005','ASIC','A','1','CERN','OK','00000004'), ('00000006','CHIP','C','1','LYON','OK','00000002')");
    }

    void transfers() throws Exception {
        // T-C-2 spans two rows, so views that group by transfer barcode count 2 items for it. T-X
        // moves 00000009, which has no objects row, from CERN to CERN, and the expected view and
        // report leave it out.
        sql("insert into transfers values ('T-L-1','00000004','LYON','CERN','2024-01-01'), ('T-C-2','00000003','CERN','LYON',"
            + "'2024-02-01'), ('T-C-2','00000002','CERN','LYON','2024-02-01'), ('T-X','00000009','CERN','CERN','2024-03-01')");
    }

    // the rows of the panel's table, the given columns joined by spaces
    List<String> rows(JPanel p, int... cols) throws Exception {
        return edt(() -> {
            JTable t = (JTable) find(p, JTable.class, c -> true);
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < t.getRowCount(); r++) {
                List<String> cells = new ArrayList<>();
                for (int c : cols) cells.add(String.valueOf(t.getValueAt(r, c)));
                rows.add(String.join(" ", cells));
            }
            return rows;
        });
    }

    void select(JPanel p, int row) throws Exception {
        edt(() -> { ((JTable) find(p, JTable.class, c -> true)).setRowSelectionInterval(row, row); return null; });
    }

    void type(JPanel p, String text) throws Exception {
        edt(() -> { ((JTextField) find(p, JTextField.class, c -> true)).setText(text); return null; });
    }

    Path file(String name) {
        return Path.of(CenterPrefs.WORKING_DIR, name);
    }

    @Test
    void inventoryShowsItemsAndBookmarks() throws Exception {
        items();
        loggedIn(false);
        JPanel p = open("Inventory");
        // The second combo box takes the object name. The search yields the two LYON ASICs, OK and
        // BROKEN, but not CERN's 00000005, so center and object filter the rows while status does
        // not; the bookmark then stores center;object.
        edt(() -> { ((JComboBox) findAll(p, JComboBox.class).get(1)).setSelectedItem("ASIC"); return null; });
        toolbar("Search");
        assertEquals(List.of("00000002 OK", "00000003 BROKEN"), rows(p, 0, 4));
        assertNotNull(edt(() -> find(p, JLabel.class, c -> "2 items".equals(((JLabel) c).getText()))));
        toolbar("Bookmark");
        assertEquals("LYON;ASIC\n", Files.readString(file("inventory.bookmarks")));
    }

    @Test
    void inventoryBookmarksShowRemoveAndReread() throws Exception {
        items();
        loggedIn(false);
        // The second bookmark, CERN;, has an empty object part, and selecting it lists both CERN
        // items, the BOARD and the ASIC.
        Files.writeString(file("inventory.bookmarks"), "LYON;ASIC\nCERN;\n");
        JPanel p = open("Inventory Bookmarks");
        JList list = (JList) find(p, JList.class, c -> true);
        edt(() -> { list.setSelectedIndex(1); return null; });
        assertEquals(List.of("00000004", "00000005"), rows(p, 0));
        toolbar("Remove");
        assertEquals("LYON;ASIC\n", Files.readString(file("inventory.bookmarks")));
        Files.writeString(file("inventory.bookmarks"), "LYON;\n");
        // Switching to another tab and back makes the panel reread the file, so the list holds
        // only the LYON; line written outside the panel.
        open("Report");
        edt(() -> { frame.tabPane.setSelectedComponent(p); return null; });
        assertTrue(edt(() -> list.getModel().getSize() == 1 && "LYON;".equals(list.getModel().getElementAt(0))));
    }

    @Test
    void viewTransfersOpensOneInTransferTab() throws Exception {
        transfers();
        loggedIn(true);
        JPanel p = open("View transfers");
        // Columns 0, 1 and 3 give barcode, source center and item count: T-C-2 folds its two rows
        // into 2, and T-X is absent.
        assertEquals(List.of("T-C-2 CERN 2", "T-L-1 LYON 1"), rows(p, 0, 1, 3));
        select(p, 0);
        toolbar("Open");
        assertEquals("Transfer", edt(() -> frame.tabPane.getTitleAt(frame.tabPane.getSelectedIndex())));
        assertEquals(List.of("00000002", "00000003"), Files.readAllLines(file("T-C-2.txt")));
    }

    @Test
    void reportOfMineIsShownAndSaved() throws Exception {
        items();
        transfers();
        loggedIn(false);
        JPanel p = open("Report");
        String text = edt(() -> ((JTextArea) find(p, JTextArea.class, c -> true)).getText());
        // Worked counts for LYON: ASIC A splits into BROKEN 1 and OK 1, BOARD and CHIP have one
        // each, and CERN objects are absent. T-C-2 comes in with 2 items and T-L-1 goes out with
        // 1, each date shown at midnight.
        assertEquals("Report of center LYON\n\nItems per object, type and status\nobject\ttype\tstatus\titems\n"
            + "ASIC\tA\tBROKEN\t1\nASIC\tA\tOK\t1\nBOARD\tB\tOK\t1\nCHIP\tC\tOK\t1\n\nTransfers in\n"
            + "transfer_barcode\tfrom_center\titems\ttransfer_date\nT-C-2\tCERN\t2\t2024-02-01 00:00:00\n\nTransfers out\n"
            + "transfer_barcode\tto_center\titems\ttransfer_date\nT-L-1\tCERN\t1\t2024-01-01 00:00:00\n", text);
        toolbar("Save");
        answer(JOptionPane.OK_OPTION);
        assertEquals(text, Files.readString(file("report.txt")));
    }

    @Test
    void assemblyRulesAddRemoveCommit() throws Exception {
        items();
        sql("insert into assembly_rules values ('BOARD','B','ASIC','X')");
        loggedIn(true);
        JPanel p = open("Assembly Rules");
        // With BOARD as parent, Add creates BOARD B ASIC A, listed ahead of the existing X rule.
        // Row 1 is then the X rule, which Remove drops, so after the commit only the A rule
        // remains.
        edt(() -> { ((JComboBox) findAll(p, JComboBox.class).get(0)).setSelectedItem("BOARD"); return null; });
        toolbar("Add");
        assertEquals(List.of("BOARD B ASIC A", "BOARD B ASIC X"), rows(p, 0, 1, 2, 3));
        select(p, 1);
        toolbar("Remove");
        toolbar("Commit changes");
        assertEquals("BOARD B ASIC A", committed("select string_agg(concat_ws(' ', parent_object, parent_type,"
            + " child_object, child_type), ',') from assembly_rules"));
    }

    @Test
    void viewConnectionsAtMine() throws Exception {
        items();
        loggedIn(false);
        // Only LYON parent-child pairs appear, so CERN's link from 00000004 to 00000005 is absent.
        assertEquals(List.of("00000001 BOARD 00000002 ASIC", "00000002 ASIC 00000006 CHIP"),
            rows(open("View Connections"), 0, 1, 2, 3));
    }

    @Test
    void navigatorShowsChainMovesAndKnowsUnknown() throws Exception {
        items();
        loggedIn(false);
        JPanel p = open("Assembly History Navigator");
        type(p, "00000002");
        toolbar("Search");
        assertEquals(List.of("parent 00000001", "item 00000002", "child 00000006"), rows(p, 0, 1));
        select(p, 2);
        // Opening the child row centres the chain on 00000006, and both its ancestors then appear
        // as parent rows.
        toolbar("Open");
        assertEquals(List.of("parent 00000001", "parent 00000002", "item 00000006"), rows(p, 0, 1));
        type(p, "99999999");
        toolbar("Search");
        assertEquals("Unknown barcode: 99999999", answer(JOptionPane.OK_OPTION));
    }

    @Test
    void historyViewerAllOrOneBarcode() throws Exception {
        sql("insert into assembly_history values ('00000002','00000001','ASSEMBLE','2024-01-01'),"
            + " ('00000006','00000002','ASSEMBLE','2024-02-01'), ('00000005','00000004','REMOVE','2024-03-01')");
        loggedIn(false);
        JPanel p = open("Assembly History Viewer");
        // Rows come newest first: the REMOVE of 2024-03-01, then the two ASSEMBLE rows.
        assertEquals(List.of("00000005 REMOVE", "00000006 ASSEMBLE", "00000002 ASSEMBLE"), rows(p, 0, 2));
        type(p, "00000002");
        toolbar("Search");
        // Searching 00000002 keeps rows where it is the barcode or the parent: 00000006 assembled
        // into it, and itself assembled into 00000001.
        assertEquals(List.of("00000006", "00000002"), rows(p, 0));
    }
}
