package solmerio.browser.Components;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import solmerio.browser.Common.CenterPrefs;

class StartTest extends Gui {
    @Test
    void readLoginOpensReadOnlyMenus() throws Exception {
        loggedIn(false);
        assertTrue(edt(() -> frame.productionStatusMenu.isEnabled() && !frame.workStationsMenu.isEnabled() && !frame.omoveItem.isEnabled()));
        assertTrue(CenterPrefs.READONLY);
        assertFalse(edt(() -> button(frame.toolbar, "Load file").isEnabled()));
    }
}
