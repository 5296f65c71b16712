package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class FileTreatment extends JPanel {
    public FileTreatment() {}
    public void switchTBContext(BBToolbar toolbar) {}
    
}
