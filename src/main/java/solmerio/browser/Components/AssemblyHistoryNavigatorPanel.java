package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class AssemblyHistoryNavigatorPanel extends JPanel {
    public AssemblyHistoryNavigatorPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
