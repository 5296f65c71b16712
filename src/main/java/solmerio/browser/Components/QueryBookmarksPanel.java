package solmerio.browser.Components;

import javax.swing.JPanel;

// SKELETON: to be written
public class QueryBookmarksPanel extends JPanel {
    public QueryBookmarksPanel() {}
    public void switchToolbarContext(BBToolbar toolbar) {}
    public void refresh() {}
}
