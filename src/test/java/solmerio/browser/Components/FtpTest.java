/*
 * Runs the program's download paths against an embedded Apache FtpServer on port 21. Its anonymous
 * user is rooted at a temporary site folder laid out like the ftp site that Gui writes into the
 * test database. Each test starts from the clean database and folders of Gui, logs in or runs the
 * updater, and answers the dialogs that appear. It then checks the files written under the work or
 * installation folder. Files put on the site between logins stand for new releases, and the server
 * is started before and stopped after each test.
 */
package solmerio.browser.Components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

class FtpTest extends Gui {
    /**
     * Option values passed to answer to press the matching dialog button.
     */
    static final Integer OK = JOptionPane.OK_OPTION, YES = JOptionPane.YES_OPTION;
    FtpServer server;
    File site;

    void put(String path, byte[] contents) throws Exception {
        File file = new File(site, path);
        // Creates the nested site folders that the path names.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), contents);
    }

    static byte[] png(int width) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank image only 2 pixels high; its width lets a test tell which image the frame
        // loaded.
        ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static void waitFor(File f, String contents) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, because downloads run off the test
        // thread; the final assert shows both contents if the file never matches.
        for (int i = 0; i < 100 && !(f.exists() && Files.readString(f.toPath()).equals(contents)); i++) Thread.sleep(100);
        assertEquals(contents, Files.readString(f.toPath()));
    }

    @BeforeEach
    void startServer() throws Exception {
        site = Files.createTempDirectory("site").toFile();
        String photos = "/constructiondb/photos/constructiondb/";
        put(photos + "PhotosVersion.txt", "1".getBytes());
        put(photos + "constructiondb.png", png(7));
        // Each copy holds its folder name, so a test can tell which remote folder a local file
        // came from.
        for (String dir : new String[]{"Thumbnails", "ResizedPhotos", "PhotosIni"}) put(photos + dir + "/p1.png", dir.getBytes());
        put("/constructiondb/documentation/DocsVersion.txt", "1".getBytes());
        put("/constructiondb/documentation/ObjectBrowserDoc.pdf", "pdf 1".getBytes());
        put("/constructiondb/solmerio.jar", "new jar".getBytes());
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(site.getPath());
        factory.getUserManager().save(anonymous);
        server = factory.createServer();
        server.start();
        // The lib folder receives the downloaded jar.
        new File(inst, "lib").mkdir();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    @Test
    void photosAndDocumentationDownloadOnceAndShowTheBackground() throws Exception {
        loggedIn(false);
        File photos = new File(work, "photos"), docs = new File(work, "documentation");
        waitFor(new File(docs, "ObjectBrowserDoc.pdf"), "pdf 1");
        assertEquals("PhotosIni", Files.readString(new File(photos, "PhotosIni/p1.png").toPath()));
        assertTrue(new File(photos, "Thumbnails/p1.png").exists() && new File(photos, "ResizedPhotos/p1.png").exists());
        // The thumbnail changes but the photos version file does not, while the documentation gets
        // a new pdf and a raised version.
        put("/constructiondb/photos/constructiondb/Thumbnails/p1.png", "changed".getBytes());
        put("/constructiondb/documentation/ObjectBrowserDoc.pdf", "pdf 2".getBytes());
        put("/constructiondb/documentation/DocsVersion.txt", "2".getBytes());
        loggedIn(false);
        waitFor(new File(docs, "ObjectBrowserDoc.pdf"), "pdf 2");
        // The thumbnail keeps its first content: photos are fetched again only when their version
        // file changes.
        assertEquals("Thumbnails", Files.readString(new File(photos, "Thumbnails/p1.png").toPath()));
        Field image = MainFrame.ImagePanel.class.getDeclaredField("image");
        image.setAccessible(true);
        // Width 7 matches the image put at constructiondb.png, which shows the background came
        // from the site.
        assertEquals(7, ((java.awt.Image) image.get(start().imagePanel)).getWidth(null));
    }

    @Test
    void helpPdfsOpenOrAreReportedMissing() throws Exception {
        loggedIn(false);
        waitFor(new File(work, "documentation/ObjectBrowserDoc.pdf"), "pdf 1");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Missing-file reports go to standard error, so that stream is captured; autoflush makes
        // each print visible at once.
        System.setErr(new PrintStream(captured, true));
        try {
            edt(() -> { frame.helpHistoryItem.doClick(); return null; });
            // Only the browser pdf is on the site, so the history help item reports its file as
            // missing.
            assertTrue(captured.toString().contains("ObjectHistoryDoc.pdf does not exist"));
            captured.reset();
            edt(() -> { frame.helpBrowserItem.doClick(); return null; });
            assertFalse(captured.toString().contains("does not exist"));
        } finally {
            System.setErr(err);
        }
    }

    @Test
    void latestVersionFromHelpAndFromTheLoginPrompt() throws Exception {
        File jar = new File(inst, "lib/solmerio.jar");
        Files.writeString(jar.toPath(), "old jar");
        // With the jar removed from the site, the first download attempt fails and must leave the
        // installed jar unchanged.
        new File(site, "constructiondb/solmerio.jar").delete();
        loggedIn(false);
        later(() -> frame.helpItem.doClick());
        JOptionPane help = pane();
        later(() -> button(help, "Get latest version").doClick());
        answer(YES);
        assertTrue(answer(OK).contains("Failed to download"));
        assertEquals("old jar", Files.readString(jar.toPath()));
        put("/constructiondb/solmerio.jar", "new jar".getBytes());
        later(() -> button(help, "Get latest version").doClick());
        answer(YES);
        assertTrue(answer(OK).contains("Download successful"));
        answer(OK);
        assertEquals("new jar", Files.readString(jar.toPath()));
        jar.delete();
        // A database version above the 55 set by cleanUp makes login offer the new version.
        sql("update brother_version set version = 56");
        loggedIn(false);
        answer(YES);
        assertTrue(answer(OK).contains("Download successful"));
        assertEquals("new jar", Files.readString(jar.toPath()));
        // After the update at login, the menus stay disabled.
        assertFalse(edt(() -> frame.productionStatusMenu.isEnabled()));
    }

    void updater() {
        new Thread(() -> {
            try {
                // Runs the updater's main on its own thread with the installation folder, because
                // its dialogs block that thread until they are answered.
                Class.forName("BBUpdater").getMethod("main", String[].class).invoke(null, (Object) new String[]{inst.getPath()});
            } catch (Exception e) {
                // the trapped exit ends it
            }
        }).start();
    }

    @Test
    void updaterDownloadsOrSaysItFailed() throws Exception {
        // trapExit turns System.exit into a SecurityException, so the updater's exit ends its
        // thread through the catch instead of ending the test JVM.
        MainFrameTest.trapExit();
        try {
            updater();
            // The first dialog is dismissed; the second carries the outcome.
            answer(OK);
            assertTrue(answer(OK).contains("successfully updated"));
            assertEquals("new jar", Files.readString(new File(inst, "lib/solmerio.jar").toPath()));
            new File(site, "constructiondb/solmerio.jar").delete();
            updater();
            answer(OK);
            assertTrue(answer(OK).contains("Update failed"));
            assertEquals("new jar", Files.readString(new File(inst, "lib/solmerio.jar").toPath()));
            // With the server stopped, the download cannot connect, and the updater reports
            // failure again.
            server.stop();
            updater();
            answer(OK);
            assertTrue(answer(OK).contains("Update failed"));
        } finally {
            // Removes the exit trap even when an assertion fails, so it does not carry into later
            // tests.
            System.setSecurityManager(null);
        }
    }
}
