/*
 * Holds application-wide preferences as mutable public static fields that any class may read or
 * overwrite. Each string starts as "**" until startup arguments or the settings panel replace it.
 */
package solmerio.browser.Common;

public class CenterPrefs {
    public static String CENTER           = "**";
    public static String TOOL             = "**";
    public static String WORKING_DIR      = "**"; // without absolute path
    public static String WORKING_DIRABS   = "**"; // with absolute path
    public static String INST_DIR         = "**";
    public static String SETTINGS         = "**";
    public static int VERSION             = 55;
    public static String VERSIONNAME = "5.1.1";
    public static String TRANSFERTYPE     = "1";
    public static String SERIALPORT       = "Port name here";
    /**
     * Stored as bare digits; the settings panel adds and strips the " bps" suffix.
     */
    public static String BAUDRATE         = "9600";
    public static String SMTP_HOST         = "**";
    public static String STARTING_DB = "test";  
    public static boolean READONLY = true;  
}
