/*
 * refresh loads each line of inventory.bookmarks in the working directory into the list. Selecting
 * a line splits it into center and object and hands both to InventoryPanel.show, which fills the
 * table and the count label. Remove (slot 4) deletes the selected line from the file and reloads.
 * The list stays empty until some caller runs the public refresh.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import solmerio.browser.Common.CenterPrefs;

// the lines center;object of inventory.bookmarks; choosing one shows that inventory
public class InventoryBookmarksPanel extends JPanel {
    private JList list = new JList();
    private JTable table = new JTable();
    private JLabel countLabel = new JLabel(" ");

    public InventoryBookmarksPanel() {
        super(new BorderLayout());
        // getValueIsAdjusting skips intermediate events, and the null check skips the event fired
        // when setListData clears the selection.
        list.addListSelectionListener(e -> { if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) showInventory(); });
        add(new JScrollPane(list), BorderLayout.WEST);
        table.setDefaultEditor(Object.class, null);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(countLabel, BorderLayout.SOUTH);
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(4, this::removeBookmark);
    }

    public void refresh() {
        try {
            list.setListData(Files.readAllLines(file()).toArray());
        } catch (IOException e) {
            list.setListData(new Object[0]); // no file yet: no bookmarks
        }
    }

    private Path file() {
        return Path.of(CenterPrefs.WORKING_DIR, "inventory.bookmarks");
    }

    private void showInventory() {
        // Limit -1 keeps a trailing empty field, so "C1;" gives object "" and shows every object
        // of C1; a line with no ';' has no second field and throws ArrayIndexOutOfBoundsException.
        String[] bookmark = ((String) list.getSelectedValue()).split(";", -1);
        InventoryPanel.show(table, countLabel, bookmark[0], bookmark[1]);
    }

    private void removeBookmark() {
        if (list.getSelectedValue() == null) return;
        try {
            List<String> lines = Files.readAllLines(file());
            // List.remove(Object) drops only the first equal line, so duplicate bookmarks go one
            // at a time.
            lines.remove(list.getSelectedValue());
            Files.write(file(), lines);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
        // Reloads even after a failed write, so the list shows what the file holds.
        refresh();
    }
}
