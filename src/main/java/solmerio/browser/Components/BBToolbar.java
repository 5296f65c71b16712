/*
 * A shared toolbar of numbered slots. A panel first calls one of the gotosafemode variants, which
 * clears every panel slot and disables all buttons except the chosen program slots. It then calls
 * setFunction for its own slots, and each call enables that button. The functions of slots 0, 1
 * and 12 survive these switches.
 */
package solmerio.browser.Components;

import javax.swing.JButton;
import javax.swing.JToolBar;

import solmerio.browser.Common.Function;

// numbered buttons; each runs the Function that was set on it
public class BBToolbar extends JToolBar {
    /**
     * The array index is the slot number; entries 9 to 11 are null and get no button, so
     * setFunction on those slots throws NullPointerException.
     */
    private static final String[] NAMES = {"Quit", "Load file", "Search", "Add", "Remove", "Save",
        "Bookmark", "Open", "Commit changes", null, null, null, "Free SQL"};
    private JButton[] buttons = new JButton[NAMES.length];
    private Function[] functions = new Function[NAMES.length];

    public BBToolbar() {
        setFloatable(false);
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i] == null) continue;
            final int slot = i;
            buttons[i] = new JButton(NAMES[i]);
            buttons[i].setEnabled(false);
            buttons[i].addActionListener(e -> {
                // An enabled button with no function does nothing.
                if (functions[slot] != null) functions[slot].run();
            });
            add(buttons[i]);
        }
    }

    public void setFunction(int i, Function f) {
        functions[i] = f;
        buttons[i].setEnabled(true);
    }

    // drops the panel functions and enables only the given slots of the program's own ones (0, 1, 12)
    private void keep(int... slots) {
        for (int i = 0; i < buttons.length; i++) {
            // Slots 0, 1 and 12 keep their functions; every other slot is emptied before the panel
            // sets its own.
            if (i != 0 && i != 1 && i != 12) functions[i] = null;
            if (buttons[i] != null) buttons[i].setEnabled(false);
        }
        for (int slot : slots) {
            // A kept slot is enabled only if its function was set earlier; e.g. keep(0, 12) before
            // any function sits in slot 12 leaves Free SQL disabled.
            buttons[slot].setEnabled(functions[slot] != null);
        }
    }

    public void gotosafemode() {
        keep(0, 1, 12);
    }

    public void gotosafemodereadonly() {
        keep(0, 12);
    }

    public void gotosafemodeonlyquit() {
        keep(0);
    }
}
