package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class AssemblyHistoryViewerPanel extends JPanel {
    public AssemblyHistoryViewerPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
