/*
 * A plug-in contract: buildIt supplies the plug-in's panel and switchTBContext sets up the shared
 * toolbar for it.
 */
package solmerio.browser.Common;

import javax.swing.JPanel;

import solmerio.browser.Components.BBToolbar;

public interface PluginInterface {
    JPanel buildIt();

    void switchTBContext(BBToolbar toolbar);
}
