package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class FreeSqlPanel extends JPanel {
    public FreeSqlPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
