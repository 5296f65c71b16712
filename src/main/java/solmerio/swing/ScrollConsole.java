package solmerio.swing;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// a read-only text area in a scroll pane
public class ScrollConsole extends JScrollPane {
    private JTextArea area = new JTextArea();

    public ScrollConsole() {
        area.setEditable(false);
        setViewportView(area);
    }
}
