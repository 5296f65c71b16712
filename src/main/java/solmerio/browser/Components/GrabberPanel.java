package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class GrabberPanel extends JPanel {
    public GrabberPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
