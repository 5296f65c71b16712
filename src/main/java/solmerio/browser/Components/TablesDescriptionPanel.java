package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class TablesDescriptionPanel extends JPanel {
    public TablesDescriptionPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
