package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class TransferPanel extends JPanel {
    public TransferPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    public void loadFile(String fileName) {}
}
