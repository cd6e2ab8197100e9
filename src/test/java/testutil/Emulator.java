package testutil;

import com.evsator.config.NavController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import wt.WeTravelMain;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, with a fresh home folder
 * so that file:///c/ is an empty folder of the test's own. Files written with write() before
 * start() are there when the program starts.
 */
public final class Emulator {

    public static final File HOME = makeHome();
    public static WeTravelMain midlet;
    public static NavController nav;

    private Emulator() {
    }

    private static File makeHome() {
        try {
            File home = File.createTempFile("navhome", "");
            home.delete();
            home.mkdirs();
            System.setProperty("user.home", home.getAbsolutePath());
            return home;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The file at a path below the program's root, file:///c/nav/. */
    public static File file(String path) {
        return new File(HOME, ".microemulator/filesystem/c/nav/" + path);
    }

    public static File write(String path, String text) throws Exception {
        return write(path, text.getBytes("UTF-8"));
    }

    public static File write(String path, byte[] data) throws Exception {
        File f = file(path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    public static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        file("").mkdirs();
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--impl",
                    "org.microemu.cldc.file.FileSystem", "--appclassloader", "system",
                    "wt.WeTravelMain"});
            }
        };
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end) {
            Object m = MIDletBridge.getCurrentMIDlet();
            // the program's own Display is read: MicroEmulator may make a second one when two
            // threads ask for the first time at once
            if (m instanceof WeTravelMain && field(m, "thread") != null) {
                NavController n = (NavController) field(field(m, "navApp"), "nav");
                if (n.display.getCurrent() != null) {
                    midlet = (WeTravelMain) m;
                    nav = n;
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("the MIDlet did not start");
    }

    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public static Displayable current() {
        return nav == null ? null : nav.display.getCurrent();
    }

    /** Waits until the display shows an instance of the class, and returns it. */
    public static Displayable waitForScreen(Class type) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getName() + " shown; the display shows " + current());
    }
}
