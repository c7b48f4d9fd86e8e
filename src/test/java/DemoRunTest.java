/*
 * Runs the whole demo under the headless emulator and records every value of the canvas's state
 * until the launcher thread ends. It then checks that states 0 to 6 each appeared, that the canvas
 * finished and the MIDlet destroyed itself, and that the credits' grey appears somewhere in their
 * buffer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.junit.Test;

public class DemoRunTest {

    @Test(timeout = 120000)
    public void runsStatesZeroToSixAndEndsByItself() throws Exception {
        Thread launcher = Emulator.start();
        NokiaCanvas canvas = Emulator.canvas();
        TreeSet<Integer> states = new TreeSet<Integer>();
        // The launcher thread runs startApp and so the frame loop, so it ends only when the demo
        // stops by itself.
        while (launcher.isAlive()) {
            states.add(canvas.state);
            Thread.sleep(1);
        }
        assertEquals("[0, 1, 2, 3, 4, 5, 6]", states.toString());
        assertTrue(canvas.finished);
        assertTrue(Emulator.destroyed());

        int[] pixels = new int[CreditsScreen.screenWidth * CreditsScreen.screenHeight];
        CreditsScreen.buffer.getRGB(pixels, 0, CreditsScreen.screenWidth, 0, 0, CreditsScreen.screenWidth, CreditsScreen.screenHeight);
        boolean creditText = false;
        for (int pixel : pixels) {
            // Alpha is masked off, so only the RGB value is compared with the grey.
            creditText |= (pixel & 0xFFFFFF) == 0xC0C0C0;
        }
        assertTrue("the credits' grey text is in the buffer", creditText);
    }
}
