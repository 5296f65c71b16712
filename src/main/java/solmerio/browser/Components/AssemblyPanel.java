package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class AssemblyPanel extends JPanel {
    public AssemblyPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
