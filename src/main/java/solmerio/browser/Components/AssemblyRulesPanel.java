package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class AssemblyRulesPanel extends JPanel {
    public AssemblyRulesPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
