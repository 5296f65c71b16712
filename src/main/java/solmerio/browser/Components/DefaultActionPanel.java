/*
 * Offers action and output choices for one object. setSelection loads the distinct action/version
 * pairs of the object into actions and into the action combo in the same order, so combo index i
 * is actions row i. Each change of action refills the output combo with that action's outputs. The
 * getters read the current choices, and the status list is fixed to VALID and INVALID.
 */
package solmerio.browser.Components;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import solmerio.db.connect.DBConnection;

// the actions (with version) that action_description gives for an object, their outputs and the output status
public class DefaultActionPanel extends JPanel {
    private String object;
    private Vector actions = new Vector();
    private JComboBox actionCombo = new JComboBox();
    private JComboBox outputCombo = new JComboBox();
    private JComboBox statusCombo = new JComboBox(new String[]{"VALID", "INVALID"});
    /**
     * True while the action combo is refilled, so the listener skips the output query on each
     * addItem; a single fillOutputs runs afterwards for the final selection.
     */
    private boolean filling;

    public DefaultActionPanel(String title) {
        setBorder(BorderFactory.createTitledBorder(title));
        add(new JLabel("action:"));
        add(actionCombo);
        add(new JLabel("output:"));
        add(outputCombo);
        add(new JLabel("status:"));
        add(statusCombo);
        actionCombo.addActionListener(e -> { if (!filling) fillOutputs(); });
    }

    public void setSelection(String object, String type, String version) {
        this.object = object;
        actions = DBConnection.getConnection().query(
            "select distinct action, version from action_description where object = ? order by action, version", object);
        filling = true;
        actionCombo.removeAllItems();
        for (Object row : actions) {
            // Display text such as "measure version 2"; the getters read action and version from
            // actions, never from this text.
            actionCombo.addItem(((Vector) row).get(0) + " version " + ((Vector) row).get(1));
        }
        filling = false;
        fillOutputs();
    }

    private void fillOutputs() {
        outputCombo.removeAllItems();
        // With no actions, or none selected, the output combo stays empty.
        if (actionCombo.getSelectedIndex() < 0) return;
        for (Object output : DBConnection.getConnection().queryOneColumn(
                "select output from action_description where object = ? and action = ? and version = ? order by output",
                object, getAction(), getActionVersion())) {
            outputCombo.addItem(output);
        }
    }

    private Vector selectedAction() {
        int i = actionCombo.getSelectedIndex();
        // Null when nothing is selected; the index matches because the combo was filled in the
        // order of actions.
        return i < 0 ? null : (Vector) actions.get(i);
    }

    public String getAction() {
        return selectedAction() == null ? null : (String) selectedAction().get(0);
    }

    public String getActionVersion() {
        return selectedAction() == null ? null : (String) selectedAction().get(1);
    }

    public String getOutput() {
        return (String) outputCombo.getSelectedItem();
    }

    public String getOutputStatus() {
        return (String) statusCombo.getSelectedItem();
    }
}
