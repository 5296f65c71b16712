/*
 * Browses the table definitions of the database. The list is filled once, when the panel is built,
 * from user_tables. Selecting a table runs describe, which reads its columns and data types from
 * information_schema.columns in the current schema.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.db.connect.DBConnection;

// the tables of user_tables; the chosen one's columns and types
public class TablesDescriptionPanel extends JPanel {
    /**
     * This field initializer runs the query as the panel is created.
     */
    private JList list = new JList(DBConnection.getConnection().queryOneColumn(
        "select table_name from user_tables order by table_name"));
    private JTable table = new JTable();

    public TablesDescriptionPanel() {
        super(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.WEST);
        add(new JScrollPane(table), BorderLayout.CENTER);
        // Intermediate adjusting events are skipped, so each final selection runs one query.
        list.addListSelectionListener(e -> { if (!e.getValueIsAdjusting()) describe(); });
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
    }

    private void describe() {
        DBConnection connection = DBConnection.getConnection();
        // Both names are lowered, so a table listed as ORDERS matches a column entry stored as
        // orders. ordinal_position keeps the declaration order.
        table.setModel(new DefaultTableModel(connection.query("select column_name, data_type from information_schema.columns"
            + " where lower(table_name) = lower(?) and table_schema = current_schema() order by ordinal_position",
            list.getSelectedValue()), connection.columnNames));
    }
}
