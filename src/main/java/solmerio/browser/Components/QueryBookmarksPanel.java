/*
 * Lists the lines of query.bookmarks from the working directory and shows the result of the one
 * chosen. Selecting a line passes it to FreeSqlPanel.show, which fills the table. refresh rereads
 * the file and clears the table. The constructor does not call it, so the list stays empty until a
 * caller does. Toolbar slot 4 deletes the selected line, rewrites the file and refreshes.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;

// the queries of query.bookmarks; choosing one runs it; Remove drops it
public class QueryBookmarksPanel extends JPanel {
    private JList list = new JList();
    private JTable table = new JTable();
    /**
     * Holds the file's lines in order, so an index in the list is the same index here, and remove
     * relies on that.
     */
    private Vector lines = new Vector();

    public QueryBookmarksPanel() {
        super(new BorderLayout());
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(list), new JScrollPane(table)), BorderLayout.CENTER);
        // Adjusting events are skipped. The null check covers selections cleared by setListData
        // during a refresh.
        list.addListSelectionListener(e -> { if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) FreeSqlPanel.show(this, table, (String) list.getSelectedValue()); });
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(4, this::remove);
    }

    public void refresh() {
        try {
            Path file = file();
            // A missing file gives an empty list. On a read error the message is shown and the
            // previous lines stay in place.
            lines = Files.exists(file) ? new Vector(Files.readAllLines(file)) : new Vector();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
        list.setListData(lines);
        table.setModel(new DefaultTableModel());
    }

    private Path file() {
        return Path.of(CenterPrefs.WORKING_DIR, "query.bookmarks");
    }

    private void remove() {
        if (list.getSelectedIndex() < 0) return;
        lines.remove(list.getSelectedIndex());
        try {
            // The whole file is rewritten with the remaining lines.
            Files.write(file(), lines);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
        // The list is rebuilt from the rewritten file, so it shows what is on disk.
        refresh();
    }
}
