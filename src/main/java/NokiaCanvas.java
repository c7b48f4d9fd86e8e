/*
 * Runs the whole show as a timed state machine on a full-screen canvas. loop repaints until
 * finished is set; each paint runs the current state's CreditsScreen drawing calls, copies
 * CreditsScreen.buffer to the screen with a small random shake in state 4, and moves to the next
 * state once frameCount passes that state's limit, starting and stopping the two WAV sounds the
 * constructor loads. It also supplies MeshRenderer's triangle fill through DirectGraphics, which
 * needs setDG first. Pressing 0 ends the program at any time.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class NokiaCanvas extends FullCanvas {

    /**
     * Set while paint runs; a nested paint returns at once and loop skips repainting.
     */
    private static boolean painting = false;
    public int ready = 0;
    
    /**
     * Frames spent in the current state; reset to 0 on each state change.
     */
    int frameCount = 0;
    int unusedCounter = 0;
    
    // state of the GUI
    int state = 0;
    /**
     * Offset for the state 1 drawing, counted down from 200 to a floor of 0.
     */
    int scrollX = 200;
    /**
     * Growing separation in state 3, +2 per frame and negated for the angel.
     */
    int shiftX = 0;
    /**
     * Sine table phase; 256 steps make one full cycle.
     */
    int step = 0;
    
    // to exit the demo
    boolean finished = false;
    
    
    /**
     * The state blocks run from 6 down to 0, so a state entered inside one block is first drawn on
     * the next paint. States advance once frameCount passes 300, 260, 320, 130, 160 and 300 for
     * states 0 to 5, and state 6 sets finished after 2500.
     */
    public void paint(Graphics g) {
        
        if (painting) return;
        painting = true;
        
        int offsetX = 0;
        int offsetY = 0;

        if (state == 6)
        {   
            CreditsScreen.drawStripedImage(CreditsScreen.introImage);
            CreditsScreen.drawCreditsScroll();
                        
            frameCount++;
            
            // ends automatically after 2500 frames
            if (frameCount > 2500)
            {
                // loop sees this on its next pass and ends the program.
                finished = true;
            }
        }
        
        if (state == 5)
        {       
            CreditsScreen.drawJitteredImage(CreditsScreen.endImage, 0);
            CreditsScreen.drawStickman();
            
            frameCount++;
            if (frameCount > 300)
            {
                state = 6;
                sound1.play(1);
                frameCount = 0;
            }
        }
        
        
        // ending
        if (state == 4)
        {
            CreditsScreen.drawStripedImage(CreditsScreen.backgroundImage);
            CreditsScreen.drawAngelPair();
            
            // Java's % keeps the sign of nextInt, so each offset falls in -2..2.
            offsetX = CreditsScreen.random.nextInt() % 3;
            offsetY = CreditsScreen.random.nextInt() % 3;
            frameCount++;
        
            if (frameCount > 160)
            {
                CreditsScreen.stripeWidth = 8;
                CreditsScreen.stripeHeight = 8;
                
                sound1.stop();
                state = 5;
                frameCount = 0;
            }
        }
   
        // quiet, calm
        if (state == 3)
        {
            CreditsScreen.drawStripedImage(CreditsScreen.backgroundImage);
            
            // % 1 is always 0, so this state draws without shake.
            offsetX = CreditsScreen.random.nextInt() % 1;
            offsetY = CreditsScreen.random.nextInt() % 1;
            
            CreditsScreen.devilSpeed -= 5;
            if (CreditsScreen.devilSpeed < 0)
            {
                CreditsScreen.devilSpeed= 0;
            }
            
            CreditsScreen.angelSpeed -= 5;
            if (CreditsScreen.angelSpeed < 0)
            {
                CreditsScreen.angelSpeed = 0;
            }
           
            // The figures are drawn only for the first 80 frames while the state runs on to 130.
            if (frameCount < 80)
            {
                CreditsScreen.drawDevil(shiftX, SineTable.sin(step) >> 5, SineTable.sin(step * 2) >> 3);           
                CreditsScreen.drawAngel(-shiftX, SineTable.cos(step * 2) >> 5, SineTable.cos(step) >> 3);
            }
            
            
            step++;
            shiftX += 2;

            if (frameCount == 80)
            {
                sound2.stop();
            }
                     
            frameCount++;
            if (frameCount > 130)
            {
                frameCount = 0;
                state = 4;
                             
                sound1.play(30);
            }
        }
        
        // fade away
        if (state == 2)
        {
            // The fade value follows the frame count but stops at 64.
            int fade = frameCount;
            if (fade > 64)
            {
                fade = 64;
            }
            CreditsScreen.drawJitteredImage(CreditsScreen.backgroundImage, fade);
            scrollX++;
           
            CreditsScreen.drawDevil(0, SineTable.sin(step) >> 5, SineTable.sin(step * 2) >> 3);

            CreditsScreen.angelIndex++;
            CreditsScreen.drawAngel(0, SineTable.cos(step * 2) >> 5, SineTable.cos(step) >> 3);

            
            step++;
                     
            frameCount++;
            if (frameCount > 320)
            {
                state = 3;
                frameCount = 0;
            }
        }
        
        
        // angel, devil approach
        if (state == 1)
        {    
            CreditsScreen.stripeHeight = 16;
            CreditsScreen.stripeWidth = 16;
            
            offsetX = CreditsScreen.random.nextInt() % 1;
            offsetY = CreditsScreen.random.nextInt() % 1;
            
            CreditsScreen.drawStripedImage(CreditsScreen.backgroundImage);
            CreditsScreen.devilFrame = 0xe00;
            CreditsScreen.angelFrame = 0x2a00;
            
            CreditsScreen.drawDevil(0, scrollX + (SineTable.sin(step) >> 5), SineTable.sin(step * 2) >> 3);
            
            CreditsScreen.drawAngel(0, scrollX + (SineTable.cos(step * 2) >> 5), SineTable.cos(step) >> 3);
            
            
            step++;
            
            frameCount++;
            
            scrollX--;
            if (scrollX < 0)
            {
                scrollX = 0;
            }
            
            // sound2 starts as the approach ends; state 3 stops it at its frame 80.
            if (frameCount > 260)
            {
                sound2.play(50);
                
                state = 2;
                frameCount = 0;
                
                CreditsScreen.stripeWidth = 4;
                CreditsScreen.stripeHeight = 4;
            }
        }
        
        if (state == 0)
        {
            CreditsScreen.drawJitteredImage(CreditsScreen.introImage, 0);
            
            CreditsScreen.drawFlyingDevil();
            CreditsScreen.drawLogo(40, 50);
            
            frameCount++;
            if (frameCount > 300)
            {
                state = 1;
                frameCount = 0;
            }
        }

        
        // just draw the whole buffer, done.
        g.drawImage(CreditsScreen.buffer, offsetX, offsetY, 0);
        
	painting = false;
   }

   /**
    * Runs on the thread that called startApp and returns only when finished. serviceRepaints waits
    * for paint to complete, so frames are drawn one at a time with a 2 ms sleep between them.
    */
   public void loop() {
	while (true) {
            
            if (finished)
            {
                Main.instance.killApp();
                return;
            }
            
	    if (!painting) {
		
                try {
		    repaint();
		    serviceRepaints();

		    // Yield CPU slices
		    Thread.sleep(2);
		} catch(Exception e) {
		    System.out.println("? " + e + "\n");
		    e.printStackTrace(); 
		}
	    }
	}
    }

    public void keyPressed(int keyCode) {
	// Press '0' to kill MIDlet.
	if (keyCode == Canvas.KEY_NUM0) {
	    Main.instance.killApp();
	}
    }

    // NOKIA STUFF

    public static DirectGraphics directGraphics;

    /**
     * Must be called with a Graphics before any triangle is drawn, since fillTriangle uses the
     * stored DirectGraphics.
     */
    public static void setDG(Graphics g) {
	directGraphics = DirectUtils.getDirectGraphics(g);
    }

    public static void fillTriangle(int x1, int y1, int x2, int y2,
                                    int x3, int y3, int color) {
		directGraphics.fillTriangle(x1,y1,x2,y2, x3,y3, color);
    }

    // SOUND STUFF

    private static InputStream resourceStream;

    private static byte[] soundData1;
    private static byte[] soundData2;
    
    private static Sound sound1;
    private static Sound sound2;
    
    public static final int MODE_ONE = 0;
    public static final int MODE_TWO = 1;

    /**
     * Reads two WAV resources into fixed-length buffers; a shorter file leaves the rest zero. A
     * missing resource makes readUpTo throw, the error is printed and the second file is skipped
     * if the first failed, and both Sound objects are still built from whatever the buffers hold.
     */
    public NokiaCanvas() {
	ready = 1;

	int soundLength1 = 17684;
	int soundLength2 = 13274;

	soundData1 = new byte[soundLength1];
	soundData2 = new byte[soundLength2];
        
	try {
	    resourceStream = Main.instance.getClass().getResourceAsStream(Main.PATH_SEPARATOR + "huut.wav");
            Main.readUpTo(resourceStream, soundData1, soundLength1);
            resourceStream.close();
            
            resourceStream = Main.instance.getClass().getResourceAsStream(Main.PATH_SEPARATOR + "tappe2.wav");
            Main.readUpTo(resourceStream, soundData2, soundLength2);
            resourceStream.close();
	    
	    resourceStream = null;
	} catch (Exception e) {
	    System.out.println("File not found or such.");
	}

	// Nokia sound init
	try {
	    sound1 = new Sound(soundData1, Sound.FORMAT_WAV);
	    sound2 = new Sound(soundData2, Sound.FORMAT_WAV);	     

	} catch (IllegalArgumentException e) {
	    System.out.println("sound init error");
	}
    }
}
