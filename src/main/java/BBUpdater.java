/*
 * Downloads a replacement jar from a fixed FTP server and writes it into the lib folder under the
 * installation directory given as the first command-line argument. main asks the user to confirm
 * with a dialog, calls downloadSolmerioJar, reports the result in a second dialog, and then exits
 * whatever happened. The download connects, checks the reply code, logs in, switches to binary
 * passive transfer, reads the remote file into memory, writes it to disk and logs out. The finally
 * block drops the connection on every path out of the transfer step, and each FTP command is
 * echoed to standard output.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JOptionPane;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;

public class BBUpdater {

    /**
     * Returns true only once the file has been written to disk. A refused connection, failed
     * login, failed retrieval or any I/O error prints to standard error and returns false, leaving
     * the existing local jar in place.
     */
    private static boolean downloadSolmerioJar(String installDirectory) {
        String server = "ftp.downloads.example";
        String user = "anonymous";
        String pass = "BigBrowser";
        String inputDirectory = "constructiondb"; // place to get file
        
        String fileName = "solmerio.jar";
        
        // For example, an installDirectory of "/opt/app" on a Unix system gives
        // "/opt/app/lib/solmerio.jar"; the lib folder must already exist or the later write
        // throws.
        String outputFilename = installDirectory + File.separator + "lib" + File.separator + "solmerio.jar"; // place to put file on the local machine

        FTPClient ftp = new FTPClient();
        // Prints every command sent and every reply received, so the console shows the whole
        // session.
        ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));
        
        try {
            int reply;
            ftp.connect(server);
            // After connection attempt, you should check the reply code to verify
            // success.
            reply = ftp.getReplyCode();
            
            // Any reply that is not a 2xx completion counts as a refusal, and the socket is closed
            // before returning.
            if (!FTPReply.isPositiveCompletion(reply)) {
              ftp.disconnect();
              System.err.println("FTP server refused connection.");
              return false;
            }
          } catch (IOException e) {
            // An error while disconnecting is ignored, so the message printed is always the
            // original connection error.
            if (ftp.isConnected()) {
              try {
                ftp.disconnect();
              } catch (IOException f) {
                // do nothing
              }
            }
            System.err.println("Could not connect to server : " + e.getMessage());
            return false;
        } // end catch
        
        try {
            // On a rejected login the session is ended and false is returned; the finally block
            // below still closes the socket.
            if (!ftp.login(user, pass)) {
                ftp.logout();
                return false;
            }
            
            // Binary mode keeps the jar's bytes unchanged, since ASCII mode may rewrite line
            // endings. Passive mode makes the client open the data connection to the server.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            // the installed jar is replaced only once the whole file has arrived
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // retrieveFile returns false when the server gives a negative reply, for example when
            // the file is missing, and nothing is written locally in that case.
            if (!ftp.retrieveFile(inputDirectory + "/" +fileName, output)) {
                ftp.logout();
                return false;
            }
            // Creates the file or truncates an existing one. If the lib directory is missing, the
            // IOException is caught below and the method returns false.
            Files.write(Paths.get(outputFilename), output.toByteArray());
            
            ftp.logout();
            
       } catch (FTPConnectionClosedException e) {
           System.err.println("Server closed connection.");
           System.err.println(e.getMessage());
           return false;
       } catch (IOException e) {
           System.err.println(e.getMessage());
           return false;
       } finally {
           // Runs after the early returns inside the try as well, so no path out of the transfer
           // step leaves the socket open.
           if (ftp.isConnected()) {
               try {
                   ftp.disconnect();
               } catch (IOException f) {
                   System.err.println("Error while disconnecting");
               }
           } // end if
       } // end finally
       // Reached only when the try block completed without any of its return statements.
       return true;        
        
    }
    
    
    /**
     * args[0] must hold the installation directory; it is read only after the user presses OK.
     */
    public static void main(String args[]) {
        if (JOptionPane.showConfirmDialog(null, "This will update your BigBrowser version\n"
                                                + "Please close all running version of BigBrowser", 
                                          "BBUpdater", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            System.out.println("Downloading new version...");
            if (downloadSolmerioJar(args[0])) 
                JOptionPane.showMessageDialog(null, "Download completed - BigBrowser successfully updated\n", "BBUpdater", JOptionPane.INFORMATION_MESSAGE);
            else 
                JOptionPane.showMessageDialog(null, "Update failed - Please check :\n"
                                                   +"  - you don't have a running version of BigBrowser\n"
                                                   +"  - you are connected to Internet", 
                                              "BBUpdater", JOptionPane.INFORMATION_MESSAGE);
            
        }
        
        // Exits with status 0 after success, failure or cancel alike, which also ends the Swing
        // threads the dialogs started.
        System.exit(0);
    }
}
