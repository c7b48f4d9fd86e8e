import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher on a thread of its own, as its host does;
 * that thread runs startApp and so the frame loop.
 */
class Emulator {

    static Thread start() throws InterruptedException {
        Thread launcher = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "Main"}));
        launcher.setDaemon(true);
        launcher.start();
        while (Main.instance == null || Display.getDisplay(Main.instance).getCurrent() == null) {
            Thread.sleep(1);
        }
        return launcher;
    }

    static NokiaCanvas canvas() {
        return (NokiaCanvas) Display.getDisplay(Main.instance).getCurrent();
    }

    /** True once the MIDlet has called notifyDestroyed. */
    static boolean destroyed() throws Exception {
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        return destroyed.getBoolean(Main.instance);
    }
}
