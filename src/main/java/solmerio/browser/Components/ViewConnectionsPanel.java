package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class ViewConnectionsPanel extends JPanel {
    public ViewConnectionsPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
