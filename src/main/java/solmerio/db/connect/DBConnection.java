/*
 * Wraps one JDBC connection kept in a static slot. The four-argument getConnection opens a new
 * connection with auto-commit off and replaces the slot; the no-argument form returns whatever was
 * opened last, which is null before any login. query runs a parameterised select and records its
 * column labels in columnNames, which callers pass straight into a table model; queryOneColumn and
 * queryOneWord are built on it. Failures are printed and kept in lastError rather than thrown, so
 * callers check that field or the -1 from executeUpdate. commit and rollback clear the
 * uncommitted-changes warning flag.
 */
package solmerio.db.connect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import solmerio.browser.Common.DefaultSettings;

// one JDBC connection, auto-commit off: changes wait for commit()
public class DBConnection {
    private static DBConnection current;
    private Connection connection;
    // column names of the last query, and the error of the last failed statement (null when it worked)
    public Vector columnNames = new Vector();
    public String lastError;

    public static DBConnection getConnection(String server, String schema, String password, String userPassword) {
        current = new DBConnection();
        try {
            // The user password, when given, takes the place of the password. On failure
            // connection stays null, so isOpen reports false while the object is still returned.
            current.connection = DriverManager.getConnection(server, schema, userPassword != null ? userPassword : password);
            current.connection.setAutoCommit(false);
        } catch (SQLException e) {
            System.err.println("Connection failed: " + e.getMessage());
        }
        return current;
    }

    public static DBConnection getConnection() {
        return current;
    }

    public boolean isOpen() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    public void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            System.err.println(e.getMessage());
        }
    }

    public void commit() {
        try {
            connection.commit();
            // The flag is cleared only after the commit succeeds; an exception leaves it as it
            // was.
            DefaultSettings.showUncommittedWarning = false;
        } catch (SQLException e) {
            System.err.println(e.getMessage());
        }
    }

    public void rollback() {
        try {
            connection.rollback();
            DefaultSettings.showUncommittedWarning = false;
        } catch (SQLException e) {
            System.err.println(e.getMessage());
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters are numbered from 1, so params[0] binds the first "?".
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    // the rows of a query, each a Vector of Strings
    public Vector query(String sql, Object... params) {
        Vector rows = new Vector();
        lastError = null;
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            // Replaced only after the statement has run, so a failed query keeps the previous
            // names while returning an empty row list.
            columnNames = new Vector();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columnNames.add(meta.getColumnLabel(i));
            }
            while (rs.next()) {
                Vector row = new Vector();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Every value is read as a String, and SQL NULL becomes null.
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            lastError = e.getMessage();
            System.err.println("Query failed: " + sql + " : " + lastError);
        }
        return rows;
    }

    public Vector queryOneColumn(String sql, Object... params) {
        Vector column = new Vector();
        for (Object row : query(sql, params)) {
            // Takes column 0 of each row; a failed query gives an empty result, which looks the
            // same here as no rows.
            column.add(((Vector) row).get(0));
        }
        return column;
    }

    public String queryOneWord(String sql, Object... params) {
        Vector rows = query(sql, params);
        // Three outcomes: null on error, the literal 'NOT FOUND' string when no row comes back,
        // and otherwise the first column of the first row.
        if (lastError != null) return null;
        return rows.isEmpty() ? "'NOT FOUND'" : (String) ((Vector) rows.get(0)).get(0);
    }

    public int executeUpdate(String sql, Object... params) {
        lastError = null;
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            lastError = e.getMessage();
            System.err.println("Update failed: " + sql + " : " + lastError);
            // -1 marks failure, which keeps it apart from 0 rows changed.
            return -1;
        }
    }
}
