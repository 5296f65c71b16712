/*
 * Offers three cascading combo boxes: object, type and version, read from object_description. The
 * constructor fills objects, then fillTypes, which ends by calling fillVersions. Each lower query
 * reads the current selection of the combos above it. Listeners refill the lower combos when the
 * user changes object or type. The filling flag silences them while fill rewrites a combo. With
 * startOnDefault, each combo selects the DefaultSettings default if the list contains it.
 */
package solmerio.browser.Components;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import solmerio.browser.Common.DefaultSettings;
import solmerio.db.connect.DBConnection;

// object, type and version combos filled from object_description
public class QCSelectObjects extends JPanel {
    private JComboBox objectCombo = new JComboBox();
    private JComboBox typeCombo = new JComboBox();
    private JComboBox versionCombo = new JComboBox();
    /**
     * This is true only while fill rewrites a combo, and both listeners ignore events during that
     * time.
     */
    private boolean filling;

    public QCSelectObjects(boolean startOnDefault) {
        add(new JLabel("object:"));
        add(objectCombo);
        add(new JLabel("type:"));
        add(typeCombo);
        add(new JLabel("version:"));
        add(versionCombo);
        DBConnection connection = DBConnection.getConnection();
        fill(objectCombo, connection.queryOneColumn("select distinct object from object_description order by object"),
            startOnDefault ? DefaultSettings.defaultObject : null);
        fillTypes(startOnDefault);
        // The listeners are added after the first fill, and the flag guards them too, so building
        // the panel never triggers a nested refill.
        objectCombo.addActionListener(e -> { if (!filling) fillTypes(false); });
        typeCombo.addActionListener(e -> { if (!filling) fillVersions(false); });
    }

    private void fillTypes(boolean startOnDefault) {
        // The object combo must already be filled, because the type query reads its selection.
        // Versions are refreshed afterwards for the same reason.
        fill(typeCombo, DBConnection.getConnection().queryOneColumn(
            "select distinct type from object_description where object = ? order by type", GetObjectSelection()),
            startOnDefault ? DefaultSettings.defaultObjectType : null);
        fillVersions(startOnDefault);
    }

    private void fillVersions(boolean startOnDefault) {
        fill(versionCombo, DBConnection.getConnection().queryOneColumn(
            "select distinct version from object_description where object = ? and type = ? order by version",
            GetObjectSelection(), GetTypeSelection()), startOnDefault ? DefaultSettings.defaultObjectVersion : null);
    }

    private void fill(JComboBox combo, Vector values, String selected) {
        filling = true;
        // Removing and adding items changes the selection and fires action events, which is why
        // the flag is raised around this block.
        combo.removeAllItems();
        for (Object value : values) combo.addItem(value);
        // A default missing from the list is ignored, so the first value added stays selected. An
        // empty list leaves the selection null.
        if (selected != null && values.contains(selected)) combo.setSelectedItem(selected);
        filling = false;
    }

    public String GetObjectSelection() {
        // This returns null when the combo is empty. The cast assumes the query yields strings.
        return (String) objectCombo.getSelectedItem();
    }

    public String GetTypeSelection() {
        return (String) typeCombo.getSelectedItem();
    }

    public String GetVersionSelection() {
        return (String) versionCombo.getSelectedItem();
    }
}
