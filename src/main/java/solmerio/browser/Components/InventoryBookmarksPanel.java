package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class InventoryBookmarksPanel extends JPanel {
    public InventoryBookmarksPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    public void refresh() {}
}
