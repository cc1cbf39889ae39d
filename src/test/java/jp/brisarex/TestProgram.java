/*
 * Shared by all test classes: start launches the program in this JVM once with a prepared settings
 * file, and the other helpers poll for a result, find showing windows and nested components, build
 * a folder of unit jars and read the stored values of a unit by its path.
 */
package jp.brisarex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.function.Supplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** Starts the program once for all tests, as `java -jar` does, with its settings in target/test-home. */
public class TestProgram {

    /**
     * Picked when the class loads, before start writes them into the settings file.
     */
    public static final int FTP_PORT = freePort();
    public static final int FTP_DATA_PORT = freePort();
    public static final String RCV_DIR = "target/test-rcv";
    /**
     * Guarded by the synchronized start.
     */
    private static boolean started = false;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        File home = new File("target/test-home").getAbsoluteFile();
        home.mkdirs();
        // Written before the program starts, so normevio reads these FTP values at start.
        try (FileWriter out = new FileWriter(new File(home, "normevio.properties"))) {
            out.write("FtpPort=" + FTP_PORT + "\nFtpDataPort=" + FTP_DATA_PORT + "\nFtpRcvDir=" + RCV_DIR + "\n");
        }
        // Set before Simplex.main, so the program looks for its settings in target/test-home.
        System.setProperty("user.home", home.getPath());
        Simplex.main(new String[0]);
        // Set before the wait, so if the window never shows, later calls return without waiting
        // again.
        started = true;
        waitFor(() -> window("IRC"));
    }

    public static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            // The socket closes on return, so the port is only known to be free at that moment.
            return s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Polls for up to ten seconds until the supplier gives a non-null value other than false. */
    public static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        // 100 tries 100 ms apart give about ten seconds.
        for (int i = 0; i < 100; i++) {
            T value = what.get();
            // Boolean.FALSE counts as not yet, so one helper serves both conditions and lookups
            // that return null.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** A showing window whose title or class name contains the text. */
    public static Window window(String text) {
        for (Window w : Window.getWindows()) {
            // Windows other than frames and dialogs are matched by class name only; String.valueOf
            // turns a null title into "null".
            String title = w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
                    : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : "";
            if (w.isShowing() && (String.valueOf(title).contains(text) || w.getClass().getName().contains(text))) {
                return w;
            }
        }
        return null;
    }

    /** The first component of the class inside the container. */
    public static <T> T find(Container c, Class<T> type) {
        // Searches depth first in component order and returns the first match.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A folder of two unit jars: a copy of the zenlemex unit jar, and ftp2.jar whose manifest names
     * the unit ftp2 and its class jp.zenlemex.zenlemex.
     */
    public static File unitFolder(String path) throws Exception {
        File folder = new File(path);
        folder.mkdirs();
        // REPLACE_EXISTING lets several tests build the same folder.
        Files.copy(new File("target/zenlemex.jar").toPath(), new File(folder, "zenlemex.jar").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Manifest manifest = new Manifest();
        // Manifest-Version must be set, or the main attributes are not written into the jar.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Jp-Unit-Name", "ftp2");
        manifest.getMainAttributes().putValue("Jp-Unit", "jp.zenlemex.zenlemex");
        try (JarFile jar = new JarFile("target/zenlemex.jar");
                JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(folder, "ftp2.jar")), manifest)) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                // The old META-INF entries are left out; the new manifest has already been written
                // by the JarOutputStream.
                if (!entry.getName().startsWith("META-INF/")) {
                    out.putNextEntry(new JarEntry(entry.getName()));
                    jar.getInputStream(entry).transferTo(out);
                }
            }
        }
        return folder;
    }

    /** jplink's list of open links. */
    public static String connList() {
        // String.valueOf turns a missing list into "null", so contains can still be called.
        return String.valueOf(values("jp.brisarex.jplink").getString("ConnList"));
    }

    public static UnitDetailBean values(String path) {
        return common.getUnit(path).getUnitDetail();
    }
}
