package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class InventoryPanel extends JPanel {
    public InventoryPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
