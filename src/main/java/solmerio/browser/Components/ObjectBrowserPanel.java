package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class ObjectBrowserPanel extends JPanel {
    public ObjectBrowserPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    public void close() {}
}
