import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The demo is started, run for its first frames and ended with key 0. */
public class StoppedDemoTest {

    private static NokiaCanvas canvas;

    @BeforeClass
    public static void startAndPressZero() throws Exception {
        Emulator.start();
        canvas = Emulator.canvas();
        while (canvas.frameCount < 20) {
            Thread.sleep(1);
        }
        canvas.keyPressed(Canvas.KEY_NUM0);
        Thread.sleep(200);
    }

    @Test
    public void keyZeroDestroysTheMidletAndTheFramesStop() throws Exception {
        assertTrue(Emulator.destroyed());
        int frames = canvas.frameCount;
        Thread.sleep(300);
        assertEquals(frames, canvas.frameCount);
        assertEquals(0, canvas.state);
    }
}
