/*
 * Sends items from this center to another center under one transfer barcode. refresh proposes the
 * next transfer barcode and lists the center's past transfers. send moves each barcode in the text
 * area that is at this center and records a transfer row for it. Barcodes it cannot move stay in
 * the area and are reported. loadFile fills the area from a file. The changes stay uncommitted
 * until toolbar slot 8 commits them.
 */
package solmerio.browser.Components;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.db.connect.DBConnection;

// sends items of my center to another center under a transfer barcode
public class TransferPanel extends JPanel {
    private JTextArea barcodes = new JTextArea(10, 14);
    /**
     * The destinations are read once, when the panel is built, and this center is left out.
     */
    private JComboBox center = new JComboBox(DBConnection.getConnection().queryOneColumn(
        "select center from center_description where center <> ? order by center", CenterPrefs.CENTER));
    private JTextField transferBarcode = new JTextField(14);
    private JTable table = new JTable();

    public TransferPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("to:"));
        top.add(center);
        top.add(new JLabel("transfer barcode:"));
        top.add(transferBarcode);
        JButton send = new JButton("Send");
        send.addActionListener(e -> send());
        top.add(send);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(barcodes), BorderLayout.WEST);
        add(new JScrollPane(table), BorderLayout.CENTER);
        refresh();
    }

    public void switchToolbarContext(BBToolbar toolbar) {
        if (CenterPrefs.READONLY) toolbar.gotosafemodereadonly(); else toolbar.gotosafemode();
        toolbar.setFunction(8, () -> DBConnection.getConnection().commit());
    }

    // barcodes, one a line; a name without folder is taken from the working directory
    public void loadFile(String fileName) {
        try {
            // resolve joins a plain file name onto the working directory, while an absolute path
            // replaces it unchanged. The lines are joined back with newlines.
            barcodes.setText(String.join("\n", Files.readAllLines(Paths.get(CenterPrefs.WORKING_DIR).resolve(fileName))));
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Cannot read " + fileName + ": " + e);
        }
    }

    private void send() {
        DBConnection c = DBConnection.getConnection();
        List<String> left = new ArrayList<>();
        // Any run of whitespace separates barcodes. An empty area gives one empty string, which
        // matches nothing and ends up in the unsent list.
        for (String b : barcodes.getText().trim().split("\\s+")) {
            // The center condition lets the update succeed only for items currently here, and the
            // row count is the test. A barcode listed twice fails on its second occurrence,
            // because it has already left.
            if (c.executeUpdate("update objects set center = ? where barcode = ? and center = ?",
                    center.getSelectedItem(), b, CenterPrefs.CENTER) > 0) {
                // A transfer row is written only for items actually moved, and the transfer
                // barcode is taken as typed.
                c.executeUpdate("insert into transfers (transfer_barcode, barcode, from_center, to_center) values (?, ?, ?, ?)",
                    transferBarcode.getText(), b, CenterPrefs.CENTER, center.getSelectedItem());
                DefaultSettings.showUncommittedWarning = true;
            } else {
                left.add(b);
            }
        }
        // Only unsent barcodes stay in the area, so sending again retries just those.
        barcodes.setText(String.join("\n", left));
        refresh();
        if (!left.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Not at " + CenterPrefs.CENTER + ", not sent: " + String.join(", ", left));
        }
    }

    // the transfers of my center, and the proposed transfer barcode
    private void refresh() {
        DBConnection c = DBConnection.getConnection();
        Vector def = c.query("select transferbarcode_format, nbdigits_in_transferbarcode from transferbarcode_definition"
            + " where tbdef_id = ?", CenterPrefs.TRANSFERTYPE);
        // A proposal is made only when a definition exists for CenterPrefs.TRANSFERTYPE and the
        // brother_version setting is not DISABLE. Otherwise the field keeps its text.
        if (!def.isEmpty() && !"DISABLE".equals(c.queryOneWord("select barcodetransferproposal from brother_version"))) {
            Vector d = (Vector) def.get(0);
            // next is the number of distinct transfer barcodes sent from this center, plus one.
            int next = Integer.parseInt(c.queryOneWord(
                "select count(distinct transfer_barcode) + 1 from transfers where from_center = ?", CenterPrefs.CENTER));
            // Take the format T-ACRONYM-NBDIGITS with a width of 4, center LAB and six earlier
            // transfers: the format string becomes "%04d", and the proposal is T-LAB-0007.
            transferBarcode.setText(((String) d.get(0)).replace("ACRONYM", CenterPrefs.CENTER)
                .replace("NBDIGITS", String.format("%0" + d.get(1) + "d", next)));
        }
        table.setModel(new DefaultTableModel(c.query("select transfer_barcode, barcode, to_center, transfer_date"
            + " from transfers where from_center = ? order by transfer_date desc", CenterPrefs.CENTER), c.columnNames));
    }
}
