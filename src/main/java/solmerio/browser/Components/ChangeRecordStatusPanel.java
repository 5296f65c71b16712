package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class ChangeRecordStatusPanel extends JPanel {
    public ChangeRecordStatusPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
