package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class StatisticsPanel extends JPanel {
    public StatisticsPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
