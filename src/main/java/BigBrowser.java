/*
 * Starts the desktop application. Command-line values are first copied into the static fields of
 * CenterPrefs, then a DefaultSettings is created, and only then is the main window built. Four
 * arguments give center, tool, working directory and installation directory; a single argument
 * gives only the installation directory. Any other count prints usage and exits with status 1. The
 * constructor forces the default locale to English, publishes the frame through
 * DefaultSettings.mainFrame, centers it on screen and shows it.
 */
import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.browser.Components.MainFrame;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Locale;

public class BigBrowser {
    /**
     * Always false here, so the constructor calls validate and keeps the frame's own size instead
     * of packing it to its preferred size.
     */
    boolean usePack = false;

    public BigBrowser() {
        Locale locale = Locale.getDefault();
        System.out.println("Default LOCALE : " + locale.getDisplayLanguage());
        // Set before the frame is built, so its components are created under the English default
        // locale rather than the system one.
        Locale.setDefault(Locale.ENGLISH);
        locale = Locale.getDefault();
        System.out.println("setting LOCALE to : " + locale.getDisplayLanguage());

        MainFrame frame = new MainFrame();
        frame.refreshLogin();
        // Stored in a static field so that other code can reach the main window through
        // DefaultSettings.
        DefaultSettings.mainFrame = frame;
        if (usePack) {
            frame.pack();
        } else {
            frame.validate();
        }

        // Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The size is clamped to the screen so the centering offsets never go negative. For
        // example, a 1920x1080 screen and an 800x600 frame give the location (560, 240).
        Dimension frameSize = frame.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        frame.setVisible(true);
    }

    /**
     * Main method
     */
    public static void main(String[] args) {
        try {
            // Only the argument count picks the form, so four arguments are always read
            // positionally as center, tool, working directory and installation directory.
            if (args.length == 4) {
                if (args[0] != null)
                    CenterPrefs.CENTER = args[0];
                if (args[1] != null)
                    CenterPrefs.TOOL = args[1];
                if (args[2] != null) {
                    CenterPrefs.WORKING_DIRABS = args[2];
                }
                if (args[3] != null)
                    CenterPrefs.INST_DIR = args[3];
            } else if (args.length == 1) {
                if (args[0] != null)
                    CenterPrefs.INST_DIR = args[0];
            } else {
                System.err.println("Error: Bad arguments.");
                System.err.println("Usage:");
                System.err.println("BigBrowser <center> <tool> <working directory> <installation directory>");
                System.err.println("or, if you have a preference file:");
                System.err.println("BigBrowser <installation directory>");
                System.err.println("");
                System.err.println("");
                // Stops before DefaultSettings and the frame are created.
                System.exit(1);

            }
        } catch (Exception e) {
            // An exception is only printed; startup then continues with whatever values
            // CenterPrefs already holds.
            e.printStackTrace();
        }

        new DefaultSettings();

        new BigBrowser();
    }
}
