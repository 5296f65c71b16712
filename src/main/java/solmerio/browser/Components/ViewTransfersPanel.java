package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class ViewTransfersPanel extends JPanel {
    public ViewTransfersPanel(MainFrame frame) {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
