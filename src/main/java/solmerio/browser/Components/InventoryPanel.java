/*
 * The constructor fills the center combo with the configured center first and then the others from
 * center_description. It fills the object combo with an empty entry, then the distinct objects.
 * Search (slot 2) passes both choices to the static show, which InventoryBookmarksPanel also uses.
 * Bookmark (slot 6) appends the pair to inventory.bookmarks so that panel can list it.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// the items of a center (mine first) and of one object or all, with their count
public class InventoryPanel extends JPanel {
    private JComboBox centerCombo = new JComboBox();
    private JComboBox objectCombo = new JComboBox();
    private JTable table = new JTable();
    private JLabel countLabel = new JLabel(" ");

    public InventoryPanel() {
        super(new BorderLayout());
        DBConnection db = DBConnection.getConnection();
        // Added first so the own center is the default selection.
        centerCombo.addItem(CenterPrefs.CENTER);
        for (Object c : db.queryOneColumn("select center from center_description where center <> ? order by center",
                CenterPrefs.CENTER)) centerCombo.addItem(c);
        // The empty first entry is the default and means all objects in show.
        objectCombo.addItem("");
        for (Object o : db.queryOneColumn("select distinct object from object_description order by object")) objectCombo.addItem(o);
        JPanel choice = new JPanel();
        choice.add(new JLabel("center:"));
        choice.add(centerCombo);
        choice.add(new JLabel("object:"));
        choice.add(objectCombo);
        add(choice, BorderLayout.NORTH);
        table.setDefaultEditor(Object.class, null);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(countLabel, BorderLayout.SOUTH);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(2, this::search);
        toolbar.setFunction(6, this::bookmark);
    }

    private void search() {
        show(table, countLabel, centerCombo.getSelectedItem(), objectCombo.getSelectedItem());
    }

    // the items of a center and object ("" for all) in the table, their count in the label
    static void show(JTable table, JLabel countLabel, Object center, Object object) {
        DBConnection db = DBConnection.getConnection();
        // Parameters bind center, then object; object "" makes ? in ('', object) true for every
        // row, while "PUMP" keeps only rows whose object is PUMP.
        Vector rows = db.query("select barcode, object, type, version, status from objects where center = ? and ? in ('', object)"
            + " order by barcode", center, object);
        table.setModel(new DefaultTableModel(rows, db.columnNames));
        // The count is the number of rows loaded, e.g. "12 items".
        countLabel.setText(rows.size() + " items");
    }

    // appends center;object to inventory.bookmarks
    private void bookmark() {
        // The true flag appends; with the empty object entry the line is "C1;", which
        // InventoryBookmarksPanel's split with limit -1 reads back as all objects.
        try (FileWriter out = new FileWriter(new File(CenterPrefs.WORKING_DIR, "inventory.bookmarks"), true)) {
            out.write(centerCombo.getSelectedItem() + ";" + objectCombo.getSelectedItem() + "\n");
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }
}
