/*
 * ClassLoader's parent-first delegation means loadClass asks the program's own loader first and
 * reaches findClass only for names it cannot resolve. findClass tries each folder given to
 * setPaths in list order and defines the first matching .class file it finds.
 */
package solmerio.browser.Common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

// defines plug-in classes from the .class files of the given folders; the program's own classes come from the parent
public class PluginClassLoader extends ClassLoader {
    /**
     * Raw list; only each element's toString is used, as a folder path, so strings or File objects
     * both work.
     */
    private ArrayList paths = new ArrayList();

    public PluginClassLoader() {
        super(PluginClassLoader.class.getClassLoader());
    }

    /**
     * Keeps the caller's list itself, so later changes to that list change which folders findClass
     * searches.
     */
    public void setPaths(ArrayList paths) {
        this.paths = paths;
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        for (Object path : paths) {
            // The binary name maps to a relative path, e.g. a.b.C becomes a/b/C.class and a.b.C$D
            // becomes a/b/C$D.class under the folder.
            File file = new File(path.toString(), name.replace('.', File.separatorChar) + ".class");
            if (file.exists()) {
                try {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException e) {
                    // A read error ends the search as not found, with the IOException as cause;
                    // later folders are not tried.
                    throw new ClassNotFoundException(name, e);
                }
            }
        }
        throw new ClassNotFoundException(name);
    }
}
