/*
 * Base class for the Swing tests. Before each test it resets the PostgreSQL test database to known
 * rows, makes fresh temporary installation, working and home folders, and points the static
 * preferences at them. After each test it disposes every window. Helpers start the main frame, log
 * in through the login panel's own controls and open tabs through menu items. Work that touches
 * components goes through edt, which runs it on the event thread and rethrows its exception.
 * Clicks that raise modal dialogs go through later, and pane and answer then find and close those
 * dialogs from the test thread.
 */
package solmerio.browser.Components;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;

// test support: a clean database and installation, MainFrame started as BigBrowser starts it, and Swing driving
public abstract class Gui {
    /**
     * The database name comes from the bb.db system property, default bbtest. autosave=always has
     * the PostgreSQL driver set savepoints, so one failed statement does not abort the open
     * transaction.
     */
    static final String DB = "jdbc:postgresql://localhost/" + System.getProperty("bb.db", "bbtest") + "?autosave=always";
    protected File inst, work;
    protected MainFrame frame;

    @BeforeEach
    void cleanUp() throws Exception {
        // Ends this user's other sessions on this database first, so the truncate does not wait on
        // locks held by connections that earlier tests left open with uncommitted work.
        sql("select pg_terminate_backend(pid) from pg_stat_activity where datname = current_database() and usename = current_user and pid <> pg_backend_pid()",
            "truncate center_description, tool_description, transferbarcode_definition, object_description,"
            + " action_description, objects, records, transfers, assembly_rules, assembly_history, tool_calibration",
            "update brother_version set version = 55, barcode_format = '[0-9]{8}', barcodetransferproposal = 'ENABLE',"
            + " ftpsite = 'ftp://localhost/constructiondb/'",
            "insert into center_description values ('LYON', 'Lyon'), ('CERN', 'Geneva')",
            "insert into tool_description values ('T1', 'bench', 'LYON')");
        inst = Files.createTempDirectory("inst").toFile();
        work = Files.createTempDirectory("work").toFile();
        // user.home is redirected so settings files in the real home folder are neither read nor
        // moved.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        CenterPrefs.CENTER = "LYON";
        CenterPrefs.TOOL = "T1";
        CenterPrefs.WORKING_DIRABS = work.getPath();
        CenterPrefs.INST_DIR = inst.getPath();
        CenterPrefs.TRANSFERTYPE = "1";
        CenterPrefs.SMTP_HOST = "**";
        CenterPrefs.STARTING_DB = "test";
        // The fields set after this line take the values given here, whatever the constructor put
        // in them.
        new DefaultSettings();
        DefaultSettings.showUncommittedWarning = false;
        DefaultSettings.defaultObject = DefaultSettings.defaultObjectType = DefaultSettings.defaultObjectVersion = DefaultSettings.defaultAction
            = DefaultSettings.defaultActionVersion = DefaultSettings.defaultOutput = DefaultSettings.defaultOutputStatus = null;
        // Makes the test database the test server, so LoginPanel maps it to row 0 of its command
        // table.
        DefaultSettings.testServer = DB;
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Disposal runs on the event thread; dialogs left over would otherwise be found by pane in
        // the next test.
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
    }

    static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "bigbrowser", "bigbrowser"); Statement s = c.createStatement()) {
            // Uses its own connection with auto-commit on, so each statement is visible at once to
            // the program's connection.
            for (String statement : statements) s.execute(statement);
        }
    }

    // the first value of a query as a new connection sees it (what is committed)
    static String committed(String query) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "bigbrowser", "bigbrowser");
             java.sql.ResultSet rs = c.createStatement().executeQuery(query)) {
            // Returns null when the query gives no rows.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    // MainFrame as BigBrowser builds it
    MainFrame start() throws Exception {
        frame = edt(() -> {
            MainFrame f = new MainFrame();
            // The frame is made on the event thread and registered in DefaultSettings.mainFrame,
            // as BigBrowser does, for code that reaches the frame through that field.
            f.refreshLogin();
            DefaultSettings.mainFrame = f;
            return f;
        });
        return frame;
    }

    // logs in at level 0 (read), 1 (read/insert/update) or 2 (read/update); dialogs it raises are left to the test
    void login(int level, String password) throws Exception {
        edt(() -> {
            ((JComboBox) find(frame.loginPanel, JComboBox.class, c -> true)).setSelectedIndex(level);
            ((JTextComponent) find(frame.loginPanel, JTextComponent.class, c -> true)).setText(password);
            return null;
        });
        // The click is queued rather than waited for, because a login may raise a modal dialog
        // that would block edt.
        later(() -> button(frame.loginPanel, "Connect").doClick());
        idle();
    }

    MainFrame loggedIn(boolean write) throws Exception {
        start();
        login(write ? 1 : 0, "bigbrowser");
        return frame;
    }

    // opens a tab through its menu item and returns its panel
    <T> T open(String menuText) throws Exception {
        // Finds the item by its exact text; get throws when none matches.
        later(() -> ((JMenuItem) frame.menuItems.stream().filter(m -> ((JMenuItem) m).getText().equals(menuText))
            .findFirst().get()).doClick());
        idle();
        return edt(() -> (T) frame.tabPane.getSelectedComponent());
    }

    static <T> T edt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // Exceptions are carried out of the event thread so the test sees them unwrapped.
            try { result.set(task.call()); } catch (Exception e) { error.set(e); }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    // waits until the event queue has run what is pending (a modal dialog keeps it turning)
    static void idle() throws Exception {
        // The pause lets queued events and any dialog start first; the empty edt call returns once
        // the queue reaches it.
        Thread.sleep(100);
        edt(() -> null);
    }

    // waits for the newest message dialog and returns its option pane
    static JOptionPane pane() throws Exception {
        // Up to 100 tries 100 ms apart, about ten seconds.
        for (int i = 0; i < 100; i++) {
            JOptionPane pane = edt(() -> {
                JOptionPane newest = null;
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        Component p = find((Container) w, JOptionPane.class, c -> true);
                        // The last showing dialog in Window.getWindows order wins and is taken as
                        // the newest.
                        if (p != null) newest = (JOptionPane) p;
                    }
                }
                return newest;
            });
            if (pane != null) return pane;
            Thread.sleep(100);
        }
        fail("no dialog came up");
        return null;
    }

    // answers the newest message dialog with the option value (or input text) and returns its message
    static String answer(Object value) throws Exception {
        JOptionPane pane = pane();
        String message = String.valueOf(pane.getMessage());
        edt(() -> {
            // A String answer is set as the input value and confirmed with OK, as an input dialog
            // needs; any other value is set directly as the chosen option.
            if (value instanceof String) {
                pane.setInputValue(value);
                pane.setValue(JOptionPane.OK_OPTION);
            } else {
                pane.setValue(value);
            }
            return null;
        });
        // Waits so the code the dialog was blocking has run before the test goes on.
        idle();
        return message;
    }

    static boolean dialogShowing() throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) return true;
            return false;
        });
    }

    static Component find(Container root, Class<?> type, Predicate<Component> test) {
        List<Component> all = findAll(root, type);
        // Matches are checked in depth-first order, so the first hit is the earliest in the
        // component tree.
        for (Component c : all) if (test.test(c)) return c;
        return null;
    }

    static List<Component> findAll(Container root, Class<?> type) {
        List<Component> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(c);
            // Recurses into every container, including ones that match, so nested matches are
            // found too.
            if (c instanceof Container) found.addAll(findAll((Container) c, type));
        }
        return found;
    }

    static AbstractButton button(Container root, String text) {
        AbstractButton b = (AbstractButton) find(root, AbstractButton.class, c -> text.equals(((AbstractButton) c).getText()));
        // Fails the test, naming the text, when no button carries it.
        assertNotNull(b, "no button " + text);
        return b;
    }

    // clicks a toolbar button of the frame, later, so that the dialogs it raises can be answered
    void toolbar(String text) throws Exception {
        AbstractButton b = button(frame.toolbar, text);
        later(b::doClick);
        idle();
    }
}
