package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class ObjectMovePanel extends JPanel {
    public ObjectMovePanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    public void close() {} public void prepareClose() {}
}
