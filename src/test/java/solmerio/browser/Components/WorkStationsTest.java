/*
 * Walks the station panels that change data through the frame, checking each panel's table text
 * and the database afterwards: registration, transfer, calibration, assembly, file loading,
 * special action, repair and record status. word reads through the connection returned by
 * DBConnection.getConnection(). committed is used where only committed rows should count, as in
 * commitAfterWarning, where it reads 0 before Commit changes. ok answers the pending dialog with
 * option 0 and returns its message.
 */
package solmerio.browser.Components;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.db.connect.DBConnection;

class WorkStationsTest extends Gui {
    // types the texts into the panel's text fields, in order
    static void type(JPanel p, String... texts) throws Exception {
        edt(() -> {
            // Texts go to the text components in the order findAll returns them; components past
            // texts.length keep their content.
            for (int i = 0; i < texts.length; i++) ((JTextComponent) findAll(p, JTextComponent.class).get(i)).setText(texts[i]);
            return null;
        });
    }

    static String text(JPanel p, int i) throws Exception {
        return edt(() -> ((JTextComponent) findAll(p, JTextComponent.class).get(i)).getText());
    }

    static JTable table(JPanel p) {
        return (JTable) find(p, JTable.class, c -> true);
    }

    // the table's rows, cells separated by spaces
    static String rows(JPanel p) throws Exception {
        return edt(() -> {
            StringBuilder s = new StringBuilder();
            for (int r = 0; r < table(p).getRowCount(); r++) {
                // Every cell, the last included, is followed by a space, so expected rows end with
                // a space before the newline; a null cell prints as null.
                for (int c = 0; c < table(p).getColumnCount(); c++) s.append(table(p).getValueAt(r, c)).append(' ');
                s.append('\n');
            }
            return s.toString();
        });
    }

    // a value as the tabs' connection sees it
    static String word(String sql) {
        return DBConnection.getConnection().queryOneWord(sql);
    }

    static String ok() throws Exception {
        return answer(0);
    }

    static void click(JPanel p, String text) throws Exception {
        // Queued with later rather than run through edt, so a dialog the button opens is left for
        // ok to answer.
        later(() -> button(p, text).doClick());
        idle();
    }

    JPanel tab() throws Exception {
        return edt(() -> (JPanel) frame.tabPane.getSelectedComponent());
    }

    @Test
    void registration() throws Exception {
        sql("insert into object_description values ('MOD', 'A', '1')");
        loggedIn(true);
        JPanel p = open("Registration");
        type(p, "12345678");
        toolbar("Add");
        assertTrue(rows(p).startsWith("12345678 MOD A 1 OK "));
        type(p, "1234");
        toolbar("Add");
        assertTrue(ok().contains("does not match"));
        type(p, "12345678");
        toolbar("Add");
        // Adding 12345678 a second time is refused, so the objects table keeps a single row, with
        // center LYON.
        assertTrue(ok().contains("already registered"));
        assertEquals("12345678 MOD A 1 LYON OK", word("select string_agg(concat_ws(' ', barcode, object, type, version, center, status), ',') from objects"));
    }

    @Test
    void transfer() throws Exception {
        sql("insert into transferbarcode_definition values ('1', 'standard', 'T-ACRONYM-NBDIGITS', 4)",
            "insert into objects (barcode, center) values ('11111111', 'LYON'), ('22222222', 'CERN')",
            "insert into transfers values ('T-LYON-0001', '33333333', 'LYON', 'CERN')");
        loggedIn(true);
        Path file = Files.write(Path.of(CenterPrefs.WORKING_DIR, "list.txt"), List.of("11111111", "22222222"));
        edt(() -> { frame.openTransfer(file.toString()); return null; });
        JPanel p = tab();
        // The definition gives pattern T-ACRONYM-NBDIGITS with 4 digits; since T-LYON-0001 is
        // taken, the next number is 0002.
        assertEquals("T-LYON-0002", text(p, 0));
        click(p, "Send");
        assertTrue(ok().contains("22222222"));
        // 22222222 is already at CERN, so it is named in the message and left in the second field,
        // while 11111111 moves from LYON to CERN under T-LYON-0002.
        assertEquals("22222222", text(p, 1));
        assertEquals("11111111CERN,22222222CERN", word("select string_agg(barcode || center, ',' order by barcode) from objects"));
        assertEquals("T-LYON-000211111111LYONCERN", word("select concat(transfer_barcode, barcode, from_center, to_center) from transfers order by 1 desc"));
    }

    @Test
    void calibration() throws Exception {
        sql("insert into tool_calibration values ('T1', 'gain', '2'), ('T2', 'offset', '9')");
        loggedIn(true);
        JPanel p = open("Calibration");
        type(p, "noise", "0.5");
        toolbar("Add");
        String t = rows(p);
        // The table lists the new noise row and T1's gain row but not T2's offset, so only one
        // tool's calibration is shown.
        assertTrue(t.contains("noise 0.5") && t.contains("gain 2") && !t.contains("offset"), t);
    }

    @Test
    void assembly() throws Exception {
        sql("insert into assembly_rules values ('MOD', 'A', 'CHIP', 'B')",
            "insert into objects (barcode, object, type) values ('P', 'MOD', 'A'), ('C', 'CHIP', 'B'), ('D', 'MOD', 'A')");
        loggedIn(true);
        JPanel p = open("Assembly");
        type(p, "P", "C");
        toolbar("Add");
        assertTrue(rows(p).startsWith("C CHIP B"));
        toolbar("Add");
        // C already has parent P, so a second Add is refused.
        assertTrue(ok().contains("not free"));
        type(p, "P", "D");
        toolbar("Add");
        // The only rule lets MOD A hold CHIP B; D is a MOD, so no rule fits.
        assertTrue(ok().contains("No assembly rule"));
        type(p, "P", "C");
        toolbar("Remove");
        assertEquals("", rows(p));
        assertEquals("C P ASSEMBLE,C P REMOVE", word("select string_agg(concat_ws(' ', barcode, parent_barcode, operation), ',' order by operation) from assembly_history"));
    }

    @Test
    void loadFile() throws Exception {
        sql("insert into objects (barcode) values ('11111111')");
        loggedIn(true);
        // These defaults are static fields, so they outlive this test unless something resets
        // them.
        DefaultSettings.defaultAction = "TEST";
        DefaultSettings.defaultActionVersion = "2";
        DefaultSettings.defaultOutputStatus = "VALID";
        Files.write(Path.of(CenterPrefs.WORKING_DIR, "data.txt"), List.of("11111111;GAIN;3.5", "99999999;GAIN;1"));
        toolbar("Load file");
        toolbar("Open");
        // Each line is barcode;output;value. 11111111 exists and is recorded, while 99999999 has
        // no objects row and is rejected.
        assertEquals("11111111;GAIN;3.5 recorded \n99999999;GAIN;1 rejected \n", rows(tab()));
        // The stored record takes its action, version and status from the defaults set above, and
        // its tool is T1.
        assertEquals("11111111 TEST 2 GAIN 3.5 VALID T1",
            word("select concat_ws(' ', barcode, action, action_version, output, value, record_status, tool_id) from records"));
    }

    @Test
    void specialAction() throws Exception {
        sql("insert into action_description values ('CHIP', 'GLUE', '1', 'AREA'), ('MOD', 'TEST', '1', 'GAIN')");
        loggedIn(true);
        DefaultSettings.defaultObject = "MOD";
        JPanel p = open("Special action");
        type(p, "11111111", "4.2");
        toolbar("Add");
        // With MOD as default object, the MOD row of action_description is used (TEST version 1,
        // output GAIN), not the CHIP row.
        assertTrue(rows(p).contains(" TEST 1 GAIN 4.2 VALID T1 "));
    }

    @Test
    void repair() throws Exception {
        sql("insert into objects (barcode, status) values ('11111111', 'BROKEN')");
        loggedIn(true);
        JPanel p = open("Repair Object");
        type(p, "11111111", "new cable");
        click(p, "Repair");
        assertTrue(rows(p).startsWith("11111111 REPAIRED new cable "));
        assertEquals("REPAIR COMMENT new cable", word("select concat_ws(' ', action, output, value) from records"));
    }

    @Test
    void changeRecordStatus() throws Exception {
        sql("insert into records (barcode, action, record_status) values ('11111111', 'TEST', 'VALID'), ('11111111', 'GLUE', 'VALID')");
        loggedIn(true);
        JPanel p = open("Change Record Status");
        type(p, "11111111");
        toolbar("Search");
        edt(() -> {
            // Row 1 is the GLUE record, the second one inserted; only it turns INVALID, as the
            // check ordered by record_id shows.
            table(p).setRowSelectionInterval(1, 1);
            ((JComboBox) find(p, JComboBox.class, c -> true)).setSelectedItem("INVALID");
            return null;
        });
        click(p, "Set status");
        assertTrue(rows(p).contains(" GLUE null null null INVALID "));
        assertEquals("TEST VALID,GLUE INVALID", word("select string_agg(action || ' ' || record_status, ',' order by record_id) from records"));
    }

    @Test
    void commitAfterWarning() throws Exception {
        loggedIn(true);
        JPanel p = open("Calibration");
        type(p, "gain", "2");
        toolbar("Add");
        // The Add is not yet committed, so committed still counts 0 while the tab holds the
        // change.
        assertEquals("0", committed("select count(*) from tool_calibration"));
        open("Repair Object");
        // Opening another tab warns about the pending change; after the warning is accepted,
        // Commit changes raises the count to 1.
        assertTrue(ok().contains("not committed"));
        toolbar("Commit changes");
        assertEquals("1", committed("select count(*) from tool_calibration"));
    }
}
