package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class VectorsPanel extends JPanel {
    public VectorsPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
