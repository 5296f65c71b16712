/*
 * Exercises MainFrame and the BigBrowser entry point end to end against the test database. The
 * tests cover command-line forms, settings files of two lengths and their move from the home
 * folder, logins at each level and their refusals, and the database and preferences dialogs. They
 * also cover tab storage on quit, tab closing, help, plugins and toolbar buttons. Each test drives
 * the real components through the Gui helpers and answers the dialogs it raises in the order they
 * appear, so a change in the program's dialog order or wording breaks these tests. trapExit is
 * shared with FtpTest for paths that call System.exit.
 */
package solmerio.browser.Components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;

class MainFrameTest extends Gui {
    /**
     * Option values passed to answer to pick the matching button.
     */
    static final Integer OK = JOptionPane.OK_OPTION, NO = JOptionPane.NO_OPTION, CANCEL = JOptionPane.CANCEL_OPTION;

    static void trapExit() {
        // A security manager that allows everything except exit, so System.exit throws here
        // instead of ending the JVM; callers remove it with setSecurityManager(null).
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
    }

    String loginText() throws Exception {
        // The first label found is the database label, which LoginPanel adds first.
        return edt(() -> ((JLabel) find(frame.loginPanel, JLabel.class, c -> true)).getText());
    }

    // picks an item in the newest dialog's combo box, then answers it
    void choose(String item, Object answer) throws Exception {
        JOptionPane p = pane();
        // The combo box is set on the event thread before the dialog is answered.
        edt(() -> { ((JComboBox) find(p, JComboBox.class, c -> true)).setSelectedItem(item); return null; });
        answer(answer);
    }

    List<String> lines(File f) throws Exception {
        return Files.readAllLines(f.toPath());
    }

    @Test
    void startForms() throws Exception {
        // Two arguments are the wrong count: the separate JVM must print the usage text and exit
        // with status 1.
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "BigBrowser", "a", "b")
            .redirectErrorStream(true).start();
        assertEquals(1, p.waitFor());
        assertTrue(new String(p.getInputStream().readAllBytes()).contains("Usage:"));
        // The four-argument form runs in this JVM and leaves the frame in
        // DefaultSettings.mainFrame.
        Class.forName("BigBrowser").getMethod("main", String[].class)
            .invoke(null, (Object) new String[]{"CERN", "T9", work.getPath(), inst.getPath()});
        frame = DefaultSettings.mainFrame;
        assertTrue(edt(() -> frame.isShowing() && frame.loginPanel.isShowing()));
        assertEquals("CERN", edt(() -> frame.centerLabel.getText()));
        assertEquals("T9", edt(() -> frame.toolIdField.getText()));
        assertTrue(loginText().contains("test"));
    }

    @Test
    void settingsFileOf15And14Lines() throws Exception {
        // Overwritten, so the values checked afterwards can only come from the file.
        CenterPrefs.CENTER = CenterPrefs.TOOL = CenterPrefs.WORKING_DIRABS = "**";
        File settings = new File(inst, "SolmeRio.settings");
        // The 15-line layout: center, tool, working folder, database, transfer type, SMTP host,
        // object, object type, object version, action, action version, output, output status,
        // serial port and baud rate.
        Files.write(settings.toPath(), List.of("CERN", "T2", "/w", "dev", "3", "smtp", "o", "ot", "ov", "a", "av", "out", "VALID", "ttyS0", "4800"));
        start();
        assertEquals("CERN T2 /w dev 3 smtp o VALID ttyS0 4800", String.join(" ", CenterPrefs.CENTER, CenterPrefs.TOOL,
            CenterPrefs.WORKING_DIRABS, CenterPrefs.STARTING_DB, CenterPrefs.TRANSFERTYPE, CenterPrefs.SMTP_HOST,
            DefaultSettings.defaultObject, DefaultSettings.defaultOutputStatus, CenterPrefs.SERIALPORT, CenterPrefs.BAUDRATE));
        assertTrue(loginText().contains("dev"));
        closeWindows();
        cleanUp();
        CenterPrefs.CENTER = "**";
        // The 14-line form lacks the transfer type. The rewritten file has 15 lines with a
        // transfer type of 1 in fifth place, keeps CERN, and takes the tool and working folder
        // already set.
        Files.write(new File(inst, "SolmeRio.settings").toPath(), List.of("CERN", "T2", "/w", "test", "smtp", "o", "ot", "ov", "a", "av", "out", "VALID", "ttyS0", "4800"));
        start();
        List<String> rewritten = lines(new File(inst, "SolmeRio.settings"));
        assertEquals(15, rewritten.size());
        assertEquals(List.of("CERN", "T1", work.getPath(), "test", "1", "smtp", "o"), rewritten.subList(0, 7));
    }

    @Test
    void homeFilesMovedIn() throws Exception {
        CenterPrefs.CENTER = "**";
        File home = new File(System.getProperty("user.home"));
        // The home file uses another order, with the SMTP host and database at the end, and after
        // the move the database reads dev.
        Files.write(new File(home, "SolmeRio.settings").toPath(), List.of("CERN", "T2", "/w", "x", "o", "ot", "ov", "a", "av", "out", "VALID", "ttyS0", "4800", "smtp", "dev"));
        for (String name : new String[]{"SolmeRio.prefs", "SolmeRio.prefs2", "SolmeRio.prefs3", "SolmeRio.screens"}) {
            Files.writeString(new File(home, name).toPath(), name);
        }
        start();
        assertEquals("CERN", CenterPrefs.CENTER);
        assertEquals("dev", CenterPrefs.STARTING_DB);
        // The settings file leaves the home folder and reappears in the installation folder in the
        // 15-line layout; the other files move with their contents.
        assertFalse(new File(home, "SolmeRio.settings").exists());
        assertEquals(15, lines(new File(inst, "SolmeRio.settings")).size());
        assertEquals("SolmeRio.prefs3", Files.readString(new File(inst, "SolmeRio.prefs3").toPath()));
        assertTrue(new File(inst, "SolmeRio.screens").exists() && new File(inst, "SolmeRio.prefs").exists());
    }

    @Test
    void writeLoginOpensAllMenusInTestFolder() throws Exception {
        loggedIn(true);
        assertTrue(edt(() -> frame.workStationsMenu.isEnabled() && frame.omoveItem.isEnabled() && frame.tablesMenu.isEnabled()));
        assertTrue(edt(() -> button(frame.toolbar, "Load file").isEnabled()));
        assertFalse(CenterPrefs.READONLY);
        // A write login on the test database works in a BBtest subfolder of the working folder,
        // created on login.
        assertEquals(new File(work, "BBtest").getPath(), CenterPrefs.WORKING_DIR);
        assertTrue(new File(CenterPrefs.WORKING_DIR).isDirectory());
    }

    @Test
    void readLoginOpensReadOnlyMenus() throws Exception {
        loggedIn(false);
        assertTrue(edt(() -> frame.productionStatusMenu.isEnabled() && !frame.workStationsMenu.isEnabled() && !frame.omoveItem.isEnabled()));
        assertTrue(CenterPrefs.READONLY);
        assertFalse(edt(() -> button(frame.toolbar, "Load file").isEnabled()));
        assertTrue(edt(() -> button(frame.toolbar, "Free SQL").isEnabled()));
        // In a read-only session openTransfer adds no tab.
        edt(() -> { frame.openTransfer(new File(work, "t.txt").getPath()); return null; });
        assertEquals(0, edt(() -> frame.tabPane.getTabCount()));
    }

    @Test
    void loginRefusals() throws Exception {
        start();
        // A wrong password leaves the frame at the login panel with the failure message.
        login(1, "wrong");
        assertTrue(loginText().length() > 0 && edt(() -> findAll(frame.loginPanel, JLabel.class).stream()
            .anyMatch(l -> ((JLabel) l).getText().contains("failed"))));
        // A database version above 55 makes even a read login ask about the new version; refusing
        // it reports the program unusable and leaves the menus disabled.
        sql("update brother_version set version = 56");
        login(0, "");
        assertTrue(answer(NO).contains("new version"));
        assertTrue(answer(OK).contains("unusable"));
        assertFalse(edt(() -> frame.productionStatusMenu.isEnabled()));
    }

    @Test
    void unsetPreferencesBringUpTheDialog() throws Exception {
        // An unset tool makes login report unset preferences and then open the settings dialog,
        // which is cancelled here.
        CenterPrefs.TOOL = "**";
        loggedIn(false);
        assertTrue(answer(OK).contains("not set"));
        JOptionPane prefs = pane();
        assertTrue(edt(() -> find(prefs, SettingsPanel.class, c -> true) != null));
        answer(CANCEL);
    }

    @Test
    void databaseMenuPointsLoginAtDev() throws Exception {
        start();
        later(() -> frame.databaseItem.doClick());
        // Choosing dev retargets the login panel and sets currentDatabase to DEV; a write login
        // then works in BBdev.
        choose("dev", OK);
        assertTrue(loginText().contains("dev"));
        assertEquals("DEV", DefaultSettings.currentDatabase);
        login(1, "bigbrowser");
        assertEquals(new File(work, "BBdev").getPath(), CenterPrefs.WORKING_DIR);
        assertTrue(edt(() -> frame.workStationsMenu.isEnabled()));
    }

    @Test
    void preferencesPanel() throws Exception {
        // Rows that the default object and action choices later in this test draw on.
        sql("insert into object_description values ('PCB', 'A', '1')", "insert into action_description values ('PCB', 'TEST', '2', 'GAIN')");
        loggedIn(true);
        File work2 = Files.createTempDirectory("work2").toFile();
        later(() -> frame.preferencesItem.doClick());
        SettingsPanel sp = (SettingsPanel) find(pane(), SettingsPanel.class, c -> true);
        List<java.awt.Component> buttons = edt(() -> findAll(sp, javax.swing.JButton.class));
        // Only buttons placed directly on the settings panel are kept; the indices used below
        // follow their order there, with 0 the center, 1 the tool, 2 the working folder, 3 the
        // transfer type and 6 the scanner.
        buttons.removeIf(b -> b.getParent() != sp);
        later(((javax.swing.JButton) buttons.get(0))::doClick);
        choose("CERN", OK);
        assertEquals("CERN", edt(() -> frame.centerLabel.getText()));
        later(((javax.swing.JButton) buttons.get(1))::doClick);
        choose("T1 - LYON - bench", OK);
        later(((javax.swing.JButton) buttons.get(2))::doClick);
        JOptionPane chooser = pane();
        edt(() -> { ((JFileChooser) find(chooser, JFileChooser.class, c -> true)).setSelectedFile(work2); return null; });
        answer(OK);
        assertEquals(work2.getName(), edt(() -> frame.workingDirField.getText()));
        edt(() -> { ((JComboBox) find(sp, JComboBox.class, c -> true)).setSelectedItem("dev"); return null; });
        JTextField transferType = (JTextField) find(sp, JTextField.class, c -> "1".equals(((JTextField) c).getText()));
        // Text fields take their value on focus loss, so the listeners are called by hand after
        // setText.
        edt(() -> { transferType.setText("7"); for (FocusListener l : transferType.getFocusListeners()) l.focusLost(new FocusEvent(transferType, FocusEvent.FOCUS_LOST)); return null; });
        assertEquals("7", CenterPrefs.TRANSFERTYPE);
        // With the table renamed, the transfer type list reports that it has not been set up; with
        // proposals disabled in brother_version, it reports disabled instead.
        sql("alter table transferbarcode_definition rename to tbd");
        later(((javax.swing.JButton) buttons.get(3))::doClick);
        assertTrue(answer(OK).contains("not been set up"));
        sql("alter table tbd rename to transferbarcode_definition", "update brother_version set barcodetransferproposal = 'DISABLE'");
        later(((javax.swing.JButton) buttons.get(3))::doClick);
        assertTrue(answer(OK).contains("disabled"));
        sql("update brother_version set barcodetransferproposal = 'ENABLE'", "insert into transferbarcode_definition values ('2', 'ship', 'T-ACRONYM-NBDIGITS', 4)");
        later(((javax.swing.JButton) buttons.get(3))::doClick);
        // The listed entry shows the definition's pattern with the center and the digit count
        // written in.
        choose("2 - ship - T-$CENTER-4digits", OK);
        JTextField smtp = (JTextField) find(sp, JTextField.class, c -> "**".equals(((JTextField) c).getText()));
        edt(() -> { smtp.setText("mail"); for (FocusListener l : smtp.getFocusListeners()) l.focusLost(new FocusEvent(smtp, FocusEvent.FOCUS_LOST)); return null; });
        later(((javax.swing.JButton) buttons.get(4))::doClick);
        // Buttons 4 and 5 are each accepted with OK; the file checked below holds the defaults
        // from the rows inserted at the start.
        answer(OK);
        later(((javax.swing.JButton) buttons.get(5))::doClick);
        answer(OK);
        later(((javax.swing.JButton) buttons.get(6))::doClick);
        JOptionPane scanner = pane();
        edt(() -> { ((JTextField) find(scanner, JTextField.class, c -> true)).setText("ttyS1"); return null; });
        // The scanner dialog takes the port from its text field and the speed from its combo box,
        // then asks for one more confirmation.
        choose("19200 bps", OK);
        answer(OK);
        // Every change made above is in the settings file, in the 15-line order.
        assertEquals(List.of("CERN", "T1", work2.getPath(), "dev", "2", "mail", "PCB", "A", "1", "TEST", "2", "GAIN", "VALID", "ttyS1", "19200"),
            lines(new File(inst, "SolmeRio.settings")));
        later(() -> frame.preferencesItem.doClick());
        SettingsPanel sp2 = (SettingsPanel) find(pane(), SettingsPanel.class, c -> true);
        // A center chosen in a dialog that is cancelled afterwards is not kept.
        later(button(sp2, "List")::doClick);
        choose("LYON", OK);
        answer(CANCEL);
        assertEquals("CERN", CenterPrefs.CENTER);
    }

    @Test
    void quitStoresTabsForTheNextLogin() throws Exception {
        // Quit stores the open tabs and the next login reopens them; closing the window does the
        // same, its trapped exit surfacing as a SecurityException through edt.
        trapExit();
        loggedIn(false);
        open("Report");
        toolbar("Quit");
        loggedIn(false);
        assertEquals("Report", edt(() -> frame.tabPane.getTitleAt(0)));
        open("Statistics");
        assertThrows(SecurityException.class, () -> edt(() -> {
            frame.processWindowEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            return null;
        }));
        System.setSecurityManager(null);
        loggedIn(false);
        // Both Report and Statistics come back after the window was closed.
        assertEquals(2, edt(() -> frame.tabPane.getTabCount()));
    }

    @Test
    void tabsCloseEveryWay() throws Exception {
        loggedIn(false);
        for (String tab : new String[]{"Report", "Statistics", "Grabber", "Inventory"}) open(tab);
        edt(() -> { frame.tabPane.setSelectedIndex(0); return null; });
        Thread.sleep(300);
        edt(() -> {
            // Three closings happen here: a click inside tab 0's close icon, the tab pane's close
            // item, and unchecking the first checkbox item; only Inventory is left.
            java.awt.Rectangle r = ((MainFrame.CloseTabIcon) frame.tabPane.getIconAt(0)).getCloseBounds();
            frame.tabPane.mouseClicked(new java.awt.event.MouseEvent(frame.tabPane, 0, 0, 0, r.x + 2, r.y + 2, 1, false, 1));
            frame.tabPane.closeTabItem.doClick();
            ((JCheckBoxMenuItem) frame.checkBoxItems.get(0)).setSelected(false);
            return null;
        });
        assertEquals(List.of("Inventory"), edt(() -> List.of(frame.tabPane.getTitleAt(0))));
        assertEquals(1, edt(() -> frame.tabPane.getTabCount()));
        // Closing all empties the pane, and the new navigator item leaves frames holding one
        // showing frame.
        edt(() -> { frame.closeAllTabsItem.doClick(); frame.newNavigatorItem.doClick(); return null; });
        assertEquals(0, edt(() -> frame.tabPane.getTabCount()));
        assertEquals(1, frame.frames.size());
        assertTrue(edt(() -> ((MainFrame) frame.frames.get(0)).isShowing()));
    }

    @Test
    void helpShowsVersionAndAddress() throws Exception {
        // The website address is read from brother_version and shown in the help dialog next to
        // the version name.
        sql("update brother_version set website = 'https://help.local/bb'");
        loggedIn(false);
        later(() -> frame.helpItem.doClick());
        JOptionPane help = pane();
        String text = edt(() -> findAll(help, JLabel.class).stream().map(l -> String.valueOf(((JLabel) l).getText())).reduce("", String::concat));
        assertTrue(text.contains("Version " + CenterPrefs.VERSIONNAME) && text.contains("https://help.local/bb"));
        assertTrue(edt(() -> button(help, "Get latest version").isEnabled()));
        answer(OK);
    }

    @Test
    void pluginOpensInATab() throws Exception {
        File src = new File(inst, "Hello.java"), plugins = new File(inst, "plugins");
        plugins.mkdir();
        // A plugin class compiled at test time into the installation's plugins folder; it returns
        // itself as the tab's panel and sets toolbar function 2.
        Files.writeString(src.toPath(), "public class Hello extends javax.swing.JPanel implements solmerio.browser.Common.PluginInterface {"
            + " public javax.swing.JPanel buildIt() { return this; }"
            + " public void switchTBContext(solmerio.browser.Components.BBToolbar t) { t.setFunction(2, () -> {}); } }");
        // The compiler returns 0 on success, and the test classpath lets the plugin see its
        // interface.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
            "-d", plugins.getPath(), src.getPath()));
        loggedIn(false);
        assertEquals("Hello", edt(() -> frame.pluginsMenu.getItem(0).getText()));
        later(() -> frame.pluginsMenu.getItem(0).doClick());
        idle();
        assertEquals("Hello", edt(() -> frame.tabPane.getTitleAt(0)));
        // The tab holds the plugin instance itself, and the function it set enables the Search
        // button.
        assertEquals("Hello", edt(() -> frame.tabPane.getSelectedComponent().getClass().getName()));
        assertTrue(edt(() -> button(frame.toolbar, "Search").isEnabled()));
    }

    @Test
    void toolbarOpensFreeSqlAndLoadFile() throws Exception {
        loggedIn(true);
        toolbar("Free SQL");
        // Free SQL and Load file each open their tab and select it.
        assertTrue(edt(() -> frame.tabPane.getSelectedComponent() instanceof FreeSqlPanel));
        toolbar("Load file");
        assertTrue(edt(() -> frame.tabPane.getSelectedComponent() instanceof FileTreatment));
    }
}
