package solmerio.tbench.operation;

import javax.swing.JPanel;
import solmerio.browser.Components.BBToolbar;

// SKELETON: to be written
public class CalibrationPanel extends JPanel {
    public CalibrationPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
}
