package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class ObjectHistoryPanel extends JPanel {
    public ObjectHistoryPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    public void close() {}
}
