package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class ReportPanel extends JPanel {
    public ReportPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
