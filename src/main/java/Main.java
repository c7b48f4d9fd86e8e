import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

    public static final String PATH_SEPARATOR = "/";
    private static Display display;
    public static Main instance;
    public static Runtime runtime;
    private static Canvas canvas;
    
    public static final int STATE_INIT = 0;
    public static final int STATE_RUN = 1;
    public static final int STATE_EXIT = 2;
    
    public static int nokiaSupported = 0;
    
    public static synchronized void cleanUp() {
	System.gc();

	try {
	    Thread.yield();

	    Thread.sleep(10);
	} catch (Exception e) {}
    }

    /**
     * A single read may return fewer bytes than asked for, so this reads until length bytes are in
     * buffer or the stream ends. Bytes past the end of the stream stay as they were.
     */
    public static void readUpTo(InputStream in, byte[] buffer, int length) throws IOException {
	int filled = 0, count;
	while (filled < length && (count = in.read(buffer, filled, length - filled)) > 0) {
	    filled += count;
	}
    }

    public void startApp() {
	runtime = Runtime.getRuntime();

	// The full-screen canvas needs the Nokia UI API.
	try {
	    // Probe for the Nokia full-screen canvas class; if it is missing the app exits here,
	    // before any canvas exists.
	    Class.forName("com.nokia.mid.ui.FullCanvas");
	    nokiaSupported = 1;
	} catch (Exception e) {
	    System.out.println("Nokia API not found.\n" + e);
	    killApp();
	}

	if (nokiaSupported == 1) {
	    try {
		// NokiaCanvas is loaded by name, so it is only resolved after the probe above has
		// succeeded.
		canvas = (Canvas) Class.forName("NokiaCanvas").newInstance();

                CreditsScreen.init(canvas);         
                display.setCurrent(canvas);

	    } catch (Exception e) {
		System.out.println(e);
	    }

	    // Nokia only.
	    ((NokiaCanvas) canvas).loop();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
   }

    public void killApp() {
	// The MIDlet tears itself down through the instance stored by the constructor.
	instance.destroyApp(false);
	instance.notifyDestroyed();
    }

    public Main() {
	// The display is fetched in the constructor because startApp uses it as soon as the canvas is
	// built.
	display = Display.getDisplay(this);
	instance = this;
    }
}
