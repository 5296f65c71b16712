package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class SpecialActionPanel extends JPanel {
    public SpecialActionPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
