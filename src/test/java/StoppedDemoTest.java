/*
 * Starts the demo once for the class, waits for twenty frames, presses key 0 and waits until the
 * frame count stops changing. The tests then call MeshRenderer, SineTable and CreditsScreen
 * directly through their static members. Tests that read mesh banks first call reset, either
 * directly or through loadPoints, because those banks are shared by every test. Drawing tests
 * point the renderer and NokiaCanvas at a fresh 40 by 40 image and read its pixels back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The demo is started, run for its first frames and ended with key 0, which leaves MeshRenderer,
 * SineTable and CreditsScreen idle for the rules that the scenes rest on.
 */
public class StoppedDemoTest {

    private static NokiaCanvas canvas;

    @BeforeClass
    public static void startAndPressZero() throws Exception {
        Emulator.start();
        canvas = Emulator.canvas();
        // Twenty frames show that the frame loop is running before the key is sent.
        while (canvas.frameCount < 20) {
            Thread.sleep(1);
        }
        canvas.keyPressed(Canvas.KEY_NUM0);
        int frames;
        // Loops until a 100 ms window passes with no new frame, so no frame is still drawing while
        // the tests change the shared statics.
        do {
            frames = canvas.frameCount;
            Thread.sleep(100);
        } while (frames != canvas.frameCount);
    }

    @Test
    public void keyZeroDestroysTheMidletAndTheFramesStop() throws Exception {
        assertTrue(Emulator.destroyed());
        int frames = canvas.frameCount;
        Thread.sleep(300);
        assertEquals(frames, canvas.frameCount);
        // Key 0 is pressed within the first state, so the state never moves past 0.
        assertEquals(0, canvas.state);
    }

    private static void loadPoints(int id, int position) {
        loadPoints(id, position, 0, 0);
    }

    /** points.bin: two frames of eight vertices; frame 1 is frame 0 moved by (10, 20). */
    private static void loadPoints(int id, int position, int xFactor, int yFactor) {
        // Reset empties every bank, so the new sample lands in slot 0, and eight vertices match
        // each frame of points.bin.
        MeshRenderer.reset();
        MeshRenderer.setVertexCount(8);
        MeshRenderer.loadSample("points.bin", id, 32, xFactor, yFactor, MeshRenderer.MODE_LOOP);
        MeshRenderer.selectSample(id, position);
        MeshRenderer.loadFrameVertices();
        MeshRenderer.setProjection(0, 0, 256);
        MeshRenderer.project(0);
    }

    private static void assertPoint(int index, int x, int y) {
        assertEquals("x of " + index, x, MeshRenderer.getScreenX(index));
        assertEquals("y of " + index, y, MeshRenderer.getScreenY(index));
    }

    private static Image target() {
        Image image = Image.createImage(40, 40);
        MeshRenderer.setTarget(image);
        // NokiaCanvas gets this image's Graphics too, so shapes it draws also land on the 40 by 40
        // image.
        NokiaCanvas.setDG(image.getGraphics());
        return image;
    }

    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Alpha is masked off so the results compare with plain 0xRRGGBB values.
        return pixel[0] & 0xFFFFFF;
    }

    @Test(timeout = 10000)
    public void drawCommandsPutsShapesAtTheirProjectedPointsInTheSharedColour() {
        loadPoints(7, 0);
        Image image = target();
        MeshRenderer.color = 0x112233;
        // The origin is the target's centre, (20, 20): a pixel at point 7, a line 0-1, a rectangle
        // 2-3, a triangle 4-5-6, then a rectangle after the end that is never drawn.
        MeshRenderer.setCommands(new int[] {0, 7, 1, 0, 1, 3, 2, 3, 2, 4, 5, 6, -5, 3, 0, 2});
        MeshRenderer.drawCommands(0, 0);
        assertEquals(0x112233, rgb(image, 30, 10));
        // Point 0 projects to (5, 5) and point 1 to (15, 5), the two ends of the line.
        assertEquals(0x112233, rgb(image, 5, 5));
        assertEquals(0x112233, rgb(image, 15, 5));
        assertEquals(0x112233, rgb(image, 25, 25));
        assertEquals(0x112233, rgb(image, 34, 34));
        assertEquals(0xFFFFFF, rgb(image, 35, 35));
        assertEquals(0x112233, rgb(image, 7, 28));
        assertEquals(0xFFFFFF, rgb(image, 12, 33));
        assertEquals(0xFFFFFF, rgb(image, 10, 15));
    }

    @Test(timeout = 10000)
    public void colourPrefixesColourTheirShapeOnly() {
        loadPoints(7, 0);
        Image image = target();
        MeshRenderer.color = 0x112233;
        // 256 is followed by a literal colour and 257 by a palette index, here 1 for 0x00BB00.
        // Each applies to the next shape only, so the final pixel at point 7 keeps the shared
        // colour.
        MeshRenderer.setCommandsAndPalette(new int[] {256, 0xAA0000, 1, 0, 1, 257, 1, 3, 2, 3, 0, 7, -1},
                new int[] {0x000000, 0x00BB00});
        MeshRenderer.drawCommands(0, 0);
        assertEquals(0xAA0000, rgb(image, 10, 5));
        assertEquals(0x00BB00, rgb(image, 30, 30));
        assertEquals(0x112233, rgb(image, 30, 10));
    }

    @Test
    public void loadIntArrayReadsABigEndianCountAndSignedValues() {
        assertArrayEquals(new int[] {258, -2, 32767}, MeshRenderer.loadIntArray("ints.bin"));
    }

    @Test
    public void loadSampleFillsSlotsInTurnUntilTheTenthAndResetEmptiesThem() {
        MeshRenderer.reset();
        MeshRenderer.setVertexCount(8);
        // A missing file gives -1 and fills no slot, so the ten loads that follow take slots 0 to
        // 9.
        assertEquals(-1, MeshRenderer.loadSample("missing.bin", 1, 32, 0, 0, 0));
        for (int slot = 0; slot < 10; slot++) {
            assertEquals(slot, MeshRenderer.loadSample("points.bin", slot + 1, 32, 0, 0, 0));
        }
        // All ten slots are full, so an eleventh load gives -3.
        assertEquals(-3, MeshRenderer.loadSample("points.bin", 11, 32, 0, 0, 0));
        MeshRenderer.reset();
        // After reset no id is found, and the next load reuses slot 0.
        assertEquals(-1, MeshRenderer.selectSample(5, 0));
        assertEquals(0, MeshRenderer.loadSample("points.bin", 1, 32, 0, 0, 0));
    }

    @Test
    public void loadSampleScalesXBytesByTheXFactorAndYBytesByTheYFactor() {
        // Point 0 is (-15, -15) unscaled: x times 128/256 is -7.5, which lands on -8, and y times
        // 512/256 is -30.
        loadPoints(3, 0, 128, 512);
        assertPoint(3, 7, 30);
        assertPoint(0, -8, -30);
    }

    @Test
    public void selectSampleFindsABankByItsId() {
        loadPoints(7, 0);
        MeshRenderer.loadSample("points.bin", 9, 32, 0, 0, 0);
        // The second load took slot 1, and each lookup returns the slot of its id.
        assertEquals(1, MeshRenderer.selectSample(9, 0));
        assertEquals(0, MeshRenderer.selectSample(7, 0));
        assertEquals(-1, MeshRenderer.selectSample(42, 0));
    }

    @Test
    public void advancePlayheadWrapsHoldsOrCorrectsANegativeStep() {
        MeshRenderer.reset();
        MeshRenderer.setVertexCount(8);
        MeshRenderer.loadSample("points.bin", 1, 32, 0, 0, MeshRenderer.MODE_LOOP);
        MeshRenderer.loadSample("points.bin", 2, 32, 0, 0, MeshRenderer.MODE_HOLD);
        // Two frames: the playhead runs below 2 << 8.
        MeshRenderer.phaseStep = 20;
        MeshRenderer.selectSample(1, 500);
        // A step of 20 takes 500 to 520, which wraps past 512 to 8.
        assertEquals(8, MeshRenderer.advancePlayhead());
        MeshRenderer.selectSample(2, 500);
        // With MODE_HOLD the playhead stays at 500 instead of running past the end.
        assertEquals(500, MeshRenderer.advancePlayhead());
        MeshRenderer.phaseStep = -20;
        MeshRenderer.selectSample(1, 10);
        // 10 - 20 = -10 wraps back to 512 - 10 = 502.
        assertEquals(502, MeshRenderer.advancePlayhead());
    }

    @Test
    public void loadFrameVerticesAveragesWithTheNextFrameAboveHalf() {
        // Exactly half, 128, still reads frame 0 alone, with point 0 at (-15, -15).
        loadPoints(7, 128);
        assertPoint(0, -15, -15);
        // At 129 point 0 is averaged with frame 1's (-5, 5), giving (-10, -5).
        loadPoints(7, 129);
        assertPoint(0, -10, -5);
        // In frame 1 the next frame wraps to frame 0, so the average is the same.
        loadPoints(7, 256 + 129);
        assertPoint(0, -10, -5);
    }

    @Test
    public void executeCommandsMirrorRotateAndProjectMoveKnownPoints() {
        loadPoints(7, 0);
        // Load point 0, add point 1, add 256 to x, -512 to y, (0, 0, 512), halve x, store in 8.
        MeshRenderer.executeCommands(new int[] {1, 0, 16, 1, 19, 256, 20, -512, 22, 0, 0, 512, 33, 1, 48, 8, -1});
        MeshRenderer.project(0);
        // (-2432, -8192, 512) is divided by (512 >> 6) + 256 = 264.
        assertPoint(8, -9, -31);

        // 127 leaves point 1 at x = -5, while 128 flips it to 5.
        MeshRenderer.mirrorX(127);
        MeshRenderer.project(0);
        assertPoint(1, -5, -15);
        MeshRenderer.mirrorX(128);
        MeshRenderer.project(0);
        assertPoint(1, 5, -15);

        loadPoints(7, 0);
        // 64 steps are a quarter turn, moving point 1 from (-5, -15) to (-15, 5).
        MeshRenderer.rotateAroundZ(64);
        MeshRenderer.project(0);
        assertPoint(1, -15, 5);

        loadPoints(7, 0);
        // An angle of 0 leaves point 1 where it was.
        MeshRenderer.rotateAroundY(0);
        MeshRenderer.project(0);
        assertPoint(1, -5, -15);
    }

    @Test
    public void sineTableTurnsInQuartersAndWrapsNegativeSteps() {
        // A full turn is 256 steps and the amplitude is 256, so 64 is a quarter turn, and negative
        // angles wrap into 0 to 255.
        assertEquals(0, SineTable.sin(0));
        assertEquals(256, SineTable.sin(64));
        assertEquals(0, SineTable.sin(128));
        assertEquals(-256, SineTable.sin(192));
        assertEquals(256, SineTable.cos(0));
        assertEquals(-256, SineTable.cos(128));
        assertEquals(-256, SineTable.sin(-64));
        assertEquals(SineTable.sin(255), SineTable.sin(-1));
    }

    /** True when rows top to bottom - 1 hold a pixel that is not white. */
    private static boolean inked(Image image, int top, int bottom) {
        int[] rows = new int[40 * (bottom - top)];
        image.getRGB(rows, 0, 40, 0, top, 40, bottom - top);
        for (int pixel : rows) {
            if ((pixel & 0xFFFFFF) != 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawCreditsSpacesEmptyEntriesAndDrawsTheWholeList() {
        // Each line's y is its text's baseline: entries stand 16 apart, and an empty one adds 16.
        Image image = Image.createImage(40, 64);
        CreditsScreen.graphics = image.getGraphics();
        CreditsScreen.graphics.setColor(0x000000);
        // A's baseline is 16, the empty entry takes 32 plus 16, and B's baseline is 64, so rows 16
        // to 47 stay blank.
        CreditsScreen.drawCredits(new String[] {"A", "", "B"}, 20, 16);
        assertTrue(inked(image, 0, 16));
        assertFalse(inked(image, 16, 48));
        assertTrue(inked(image, 48, 64));

        image = Image.createImage(40, 64);
        CreditsScreen.graphics = image.getGraphics();
        String[] longer = new String[CreditsScreen.creditLines.length + 2];
        java.util.Arrays.fill(longer, "W");
        // Only the two entries past creditLines' length land on the image.
        CreditsScreen.drawCredits(longer, 20, 16 - 16 * CreditsScreen.creditLines.length);
        assertTrue(inked(image, 0, 16));
        assertTrue(inked(image, 16, 32));
    }
}
