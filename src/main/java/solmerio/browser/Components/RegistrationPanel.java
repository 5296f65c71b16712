package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class RegistrationPanel extends JPanel {
    public RegistrationPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    
}
