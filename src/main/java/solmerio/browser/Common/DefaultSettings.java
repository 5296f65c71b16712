/*
 * Holds program-wide state as public static fields that any class reads and writes directly. The
 * fields are connection URLs, schema names and passwords for the test, dev and prod databases, the
 * name of the database in use, the main window, the barcode pattern, and a flag that panels raise
 * after uncommitted writes. It also holds the seven preference defaults. openPdf resolves a name
 * under the documentation folder of the absolute working directory and hands the file to the
 * desktop.
 */
package solmerio.browser.Common;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import solmerio.browser.Components.MainFrame;

public class DefaultSettings {
    public static String testServer = "jdbc:postgresql://localhost/bbtest?autosave=always";
    public static String devServer = "jdbc:postgresql://localhost/bbdev?autosave=always";
    public static String prodServer = "jdbc:postgresql://localhost/bbprod?autosave=always";
    public static String testSchema = "bigbrowser";
    public static String devSchema = "bigbrowser";
    public static String prodSchema = "bigbrowser";
    public static String testPassword = "bigbrowser";
    public static String devPassword = "bigbrowser";
    public static String prodPassword = "bigbrowser";
    public static String currentDatabase = "TEST";
    public static MainFrame mainFrame;
    /**
     * Regular expression for barcodes; matched against a whole string it takes exactly eight
     * digits, so 12345678 fits and 1234567 or 1234567A do not.
     */
    public static String barcodeFormat = "[0-9]{8}";
    /**
     * Starts false; AssemblyPanel, AssemblyRulesPanel, ChangeRecordStatusPanel and FileTreatment
     * set it to true after each executeUpdate they run.
     */
    public static boolean showUncommittedWarning = false;
    // the seven defaults of the preferences panel, in the order of the settings file
    public static String defaultObject;
    public static String defaultObjectType;
    public static String defaultObjectVersion;
    public static String defaultAction;
    public static String defaultActionVersion;
    public static String defaultOutput;
    public static String defaultOutputStatus;

    // opens a downloaded documentation file with the desktop's PDF viewer
    public static void openPdf(String name) throws IOException {
        File file = new File(CenterPrefs.WORKING_DIRABS + File.separator + "documentation" + File.separator + name);
        // Desktop.open throws IllegalArgumentException for a missing file, so checking first turns
        // that case into a FileNotFoundException that carries the full path.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath() + " does not exist");
        }
        // Desktop.getDesktop throws UnsupportedOperationException on a platform without desktop
        // support.
        Desktop.getDesktop().open(file);
    }
}
