/*
 * Shows the chosen database and lets the user pick an access level and type a password. Connect,
 * or Enter in the password field, builds a command string from a table indexed by database and
 * level. It sends that string to the listener as an ActionEvent whose source is this panel. The
 * listener reads the public password field, which is null for the read level. setDatabase is
 * called again when the target changes, and connectionFailed shows the error in red.
 */
package solmerio.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import solmerio.browser.Common.DefaultSettings;

// names the chosen database, asks for the access level and the password, and sends the login command to the listener
public class LoginPanel extends JPanel {
    /**
     * Rows follow the database index worked out in connect (test, dev, any other), and columns
     * follow the order of levelCombo's items, so both must change together.
     */
    private static final String[][] COMMANDS = {
        {"testpwdread", "testpwdriu", "testpwdrup"},
        {"devpwdread", "devpwdriu", "devpwdrup"},
        {"pwdread", "pwdriu", "pwdrup"}};

    public String password;
    private ActionListener listener;
    private String server;
    private JLabel databaseLabel = new JLabel();
    private JComboBox levelCombo = new JComboBox(new String[]{"read", "read/insert/update", "read/update"});
    private JPasswordField passwordField = new JPasswordField(12);
    private JButton connectButton = new JButton("Connect");
    private JLabel messageLabel = new JLabel(" ");

    public LoginPanel(ActionListener listener, String server, String schema, String db) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.listener = listener;
        add(databaseLabel);
        add(new JLabel("access:"));
        add(levelCombo);
        add(new JLabel("password:"));
        add(passwordField);
        add(connectButton);
        add(messageLabel);
        connectButton.addActionListener(e -> connect());
        passwordField.addActionListener(e -> connect());
        setDatabase(server, schema, db);
    }

    public void setDatabase(String server, String schema, String db) {
        this.server = server;
        databaseLabel.setText("database: " + db + " (" + schema + ")");
        refresh();
    }

    public void refresh() {
        // Clearing password here means a previous login's value is not left for the listener.
        password = null;
        passwordField.setText("");
        messageLabel.setText(" ");
    }

    public void connectionFailed() {
        // The red colour stays for later messages, because refresh resets only the text.
        messageLabel.setForeground(Color.red);
        messageLabel.setText("Connection failed: check the password");
    }

    private void connect() {
        int level = levelCombo.getSelectedIndex();
        // Any server other than the test and dev servers counts as index 2; for example, the dev
        // server with level 1 picks COMMANDS[1][1].
        int db = server.equals(DefaultSettings.testServer) ? 0 : server.equals(DefaultSettings.devServer) ? 1 : 2;
        // The read level sends no password.
        password = level == 0 ? null : new String(passwordField.getPassword());
        messageLabel.setText(" ");
        listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, COMMANDS[db][level]));
    }
}
