package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class RepairObjectPanel extends JPanel {
    public RepairObjectPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
