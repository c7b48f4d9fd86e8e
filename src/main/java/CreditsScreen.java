/*
 * Renders the credits sequence into one off-screen image. `init` must run first: it sizes that
 * image to the canvas, points `MeshRenderer` at the image's `Graphics`, and loads the images, bone
 * data and animation samples. The draw methods then paint text, jittered images and skeletal
 * figures into the same buffer. Each figure method re-sets the renderer's shared vertex count,
 * sample slot and step before drawing, so they can be called in any order. Scroll position,
 * animation frames and wing phase are kept in static fields and advance by one step on each call.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CreditsScreen {

	public static int screenWidth;
	
	public static int screenHeight;
	
	private static Canvas canvas;
	
	static int stickmanSprites[];
	
	static int stickmanBones[];
	
	static int devilSprites[];
	
	static int devilBones[];
	
	static int angelBones[];
	
	static Image introImage;
	
	static Image endImage;
	
	static Image backgroundImage;
	
	static Image logoImage;
	
	/**
	 * Off-screen target sized to the canvas in `init`; every draw method in this class paints
	 * through `graphics`, which belongs to this image.
	 */
	static Image buffer;
	
	static final int SLOT_0 = 0;
	
	static final int SLOT_1 = 1;
	
	static final int SLOT_2 = 2;
	
	static Graphics graphics;
	
	static String[] creditLines = {
		  "Fuckings",
		  "sponsored",
		  "by",
		  "Bitcrew",
		  "",
		  "",
		  "",
		  "",
		  "",
		  "Am OK?",
		  "Uinu",
		  "2003",
		  " ",
		  "MIDP",
		  "Nokia 7650",
		  "(AltParty 2003)",
		  "",
		  "coder@mail.example",
		  "",
		  "Code, design, motion",
		  "by",
		  "Pixelo",
		  "",
		  "Thanks to Jaska",
		  "for logo",
		  "(which I sure fixed",
		  "and raped.)",
		  "Other voice by DJ Echo",
		  "",
		  "",
		  "Original Stickman-idea",
		  "by Stickler",
		  "",
		  "Versions for",
		  "other MIDP devices",
		  "are possible.",
		  "Nokia 7210 version",
		  "is coming up.",
		  "",
		  "",
		  "Press 0 to escape",
		  "",
		  "",
		  "Greetseistä",
		  "unohtu Pipsa.",
		  "Pipsa on paras.",
		  "Kalle oli melkein selvinpäin",
		  "Pena ei ollu",
		  "Tuure ei ollu partyilla",
		  "Jonne, Sepi ja Iida",
		  "lametti ja joivat",
		  "kaljaa ja kaikkee",
		  "baarissa.. voi voi",
		  "",
		  "Juotiin Ossin",
		  "kanssa Tomilla",
		  "pussikaljaa.",
		  "",
		  "Se oli hyvää.",
		  "",
		  "",
		  "Kuka tajus?",
		  "Käsi ylös?!",
		  "HÄH?",
		  "Nii.. hiljaa siinä.",
		  "",
		  "En tunne teitä.",
		  "Voisin selittää,",
		  "mutta kun en sittenkään.",
		  "Kapeakatseiset lampaat..",
		  "Te kaikki.",
		  "",
		  "$%&@#!!",
		  "",
		  "Helvetin lamerit.",
		  "Niinku.. ääh.",
		  "Tehkää parempi.",
		  "Uusmedia on kuollut.",
		  "Hankkikaa mielikuvitus.",
		  "Ette vaan tajuu...",
		  "Jos ei mene jakeluun,",
		  "niin ei tarvi inistä.",
		  "Ootte kaikki paskoja.",
		  "Kaikki.",
		  "Grrr.",
		  "",
		  "Uinu - The SuperElite",
		  "",
		  "",
		  "Menkää pois.",
		  "Paina sitä nollaa.",
		  "",
		  "perkele",
		  "",
		  "",
		  ":-|",
		  "",
		  "Tuun teidän uniin.",
		  "%&#£@$!!",
		  "",
		  "",
		  "."
	   };
	
	/**
	 * Y of the first credit line; `drawCreditsScroll` lowers it by one on each call, so the text
	 * scrolls up one pixel per frame.
	 */
	static int creditY = 208;
	
	static int stickmanSpeed = 110;
	
	static int stickmanFrame = 0;
	
	static int devilFrame = 0;
	
	static int spareCounter = 0;
	
	static int devilSpeed = 140;
	
	static int flyingDevilX = 0;
	
	static int angelFrame = 0;
	
	static int angelIndex = 0;
	
	static int angelSpeed = 120;
	
	static int angelPairFrame = 0;
	
	static int creditsBaseY = 30;
	
	/**
	 * Starts at 150 and drops by 2 per `drawAngelPair` call. It sets both the projection depth and
	 * the rotation of the angel pair.
	 */
	static int wingPhase = 150;
	
	/**
	 * Rows and columns are resampled once per 8-pixel band and 16-pixel band by the two
	 * image-strip methods.
	 */
	public static int stripeHeight = 8;
	
	public static int stripeWidth = 16;
	
	static Random random = new Random();
	
	public static void init( Canvas canvas ) {
		MeshRenderer.reset();
		CreditsScreen.canvas = canvas;
		
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		
		buffer = Image.createImage( screenWidth, screenHeight );
		graphics = buffer.getGraphics();
		
		MeshRenderer.setTargetGraphics( graphics, screenWidth, screenHeight );
		NokiaCanvas.setDG( graphics );
		
		// Any failure here is swallowed, so an image that fails to load stays null and is only
		// noticed when it is drawn.
		try{
			introImage = Image.createImage( "/alku.png" );
			endImage = Image.createImage( "/loppu.png" );
			backgroundImage = Image.createImage( "/tausta.png" );
			logoImage = Image.createImage( "/logo.png" );
		} 
		catch( Exception e ) {}
		
		Main.cleanUp();
        SineTable.initSineTable();
        Main.cleanUp();
		MeshRenderer.allocate( 17, 34, 34 );
		stickmanSprites = MeshRenderer.loadIntArray( "ukko1.bkr" );
		stickmanBones = MeshRenderer.loadIntArray( "ukko1.bld" );
		MeshRenderer.loadSample( "juoma.bin", SLOT_0, 4318, 0, 0, MeshRenderer.MODE_LOOP );
		// Set to 12 before the devil and angel data loads. The stickman data above was loaded
		// under the 17 given to `allocate`.
		MeshRenderer.setVertexCount( 12 );
		devilSprites = MeshRenderer.loadIntArray( "piruenk.bkr" );
		devilBones = MeshRenderer.loadIntArray( "piru.bld" );
		angelBones = MeshRenderer.loadIntArray( "enkeli.bld" );
		MeshRenderer.loadSample( "hakko.bin", SLOT_1, 2304, 0, 0, MeshRenderer.MODE_LOOP );
		MeshRenderer.loadSample( "itse.bin", SLOT_2, 720, 0, 0, MeshRenderer.MODE_LOOP );
		Main.cleanUp();
	}
		
	public static void drawLogo( int x, int y ) {
		// `nextInt()%3` can be negative in Java, so each axis shakes by -2..2 pixels.
		graphics.drawImage( logoImage, x+random.nextInt()%3, y+random.nextInt()%3, 0 ); 
	}
	
	public static void drawCredits( String[] credits, int x, int y ) {
		int offset = 0;
		for( int i=0; i<credits.length; i++ ) {
			int lineY = (i<<4)+y+offset;
			// Drawing stops at the first line past the bottom margin, so later lines cost nothing
			// while the text is still low.
			if( lineY>screenHeight+20 ) return;
			if( credits[i].length()>0 ) { 
				// Lines more than 16 pixels above the top are skipped but still counted, so
				// spacing below them stays the same.
				if( lineY>-16 ) 
					graphics.drawString( credits[i], x, lineY, Graphics.HCENTER );
			} else {
				// empty lines add extra spacing
				offset += 16;
			}
		}
	}
	
	public static void drawCreditsScroll() {
		// Shake of -3..3 pixels per axis, giving a shaky black layer under the steady text.
		int y = creditY + (random.nextInt()%4);
		int x = (screenWidth>>1) + (random.nextInt()%4);
		graphics.setColor( 0x000000 );
		graphics.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
		drawCredits( creditLines, x, y ); 
		int centerX = screenWidth>>1;
		graphics.setColor( 0x000000 );
		// Black copy one pixel up and left, then the light grey text at the exact position, so the
		// grey text gets a shadow edge.
		drawCredits( creditLines, centerX-1, creditY-1 );
		graphics.setColor( 0xC0C0C0 );
		drawCredits( creditLines, centerX, creditY );
		creditY-=1;
	}
	
	public static void drawStickman() {
		MeshRenderer.setVertexCount( 17 );
		MeshRenderer.selectSample( SLOT_0, stickmanFrame );
		MeshRenderer.phaseStep = stickmanSpeed;
		// The returned frame is stored back so the next call resumes the animation where this one
		// left off.
		stickmanFrame = MeshRenderer.advancePlayhead();
		MeshRenderer.loadFrameVertices();
		MeshRenderer.executeCommands( stickmanSprites );
		MeshRenderer.setProjection(  0, 0, 400 );
		MeshRenderer.project( 0 );
		MeshRenderer.setCommands( stickmanBones );
		MeshRenderer.color = 0xD0803030;
		MeshRenderer.drawCommands( 40, 30 );
	}
	
	public static void drawDevil( int x, int y, int offset ) {
		MeshRenderer.setVertexCount( 12 );
		MeshRenderer.selectSample( SLOT_1, devilFrame );
		MeshRenderer.phaseStep = devilSpeed;
		// `drawFlyingDevil` advances the same `devilFrame` on slot 1, so calling both in one frame
		// moves the shared animation twice.
		devilFrame = MeshRenderer.advancePlayhead();
		MeshRenderer.loadFrameVertices();
		MeshRenderer.executeCommands( devilSprites );
		MeshRenderer.setProjection(  0, 0, 300+offset );
		MeshRenderer.project( 0 );
		MeshRenderer.setCommands( devilBones );
		MeshRenderer.color = 0xFF000000;
		MeshRenderer.drawCommands( 15+x, 20+y );
	}
	
	public static void drawFlyingDevil() {
		MeshRenderer.setVertexCount( 12 );
		MeshRenderer.selectSample( SLOT_1, devilFrame );
		MeshRenderer.phaseStep = 50;
		devilFrame = MeshRenderer.advancePlayhead();
		MeshRenderer.loadFrameVertices();
		MeshRenderer.executeCommands( devilSprites );
		MeshRenderer.mirrorX( 128 );
		MeshRenderer.setProjection(  0, 0, 500 );
		MeshRenderer.project( 0 );
		MeshRenderer.setCommands( devilBones );
		MeshRenderer.color = 0xA0803030;
		// Starts 100 pixels left of the base position and moves right one pixel per call.
		MeshRenderer.drawCommands( -100+flyingDevilX, 30 );
		flyingDevilX += 1;
	}
	
	public static void drawAngel( int x, int y, int offset ) {
		MeshRenderer.setVertexCount( 12 );
		MeshRenderer.selectSample( SLOT_1, angelFrame );
		// Java `%` keeps the sign of the cosine, so the step stays within `angelSpeed`±31, which
		// is 89..151 for the default 120.
		MeshRenderer.phaseStep = SineTable.cos(angelIndex) % 32 + angelSpeed;
		angelFrame = MeshRenderer.advancePlayhead();
		MeshRenderer.loadFrameVertices();
		MeshRenderer.executeCommands( devilSprites );
		MeshRenderer.mirrorX( 128 );
		MeshRenderer.setProjection(  0, 0, 300+offset );
		MeshRenderer.project( 0 );
		MeshRenderer.setCommands( angelBones );
		MeshRenderer.color = 0xD0D0D0F0;
		MeshRenderer.drawCommands( -22+x, 20+y );
	}
	
	public static void drawAngelPair() {
		MeshRenderer.setVertexCount( 12 );
		MeshRenderer.selectSample( SLOT_2, angelPairFrame );
		MeshRenderer.phaseStep = 90;
		// One playhead advance serves both figures below. Each reloads the same frame's vertices
		// before drawing.
		angelPairFrame = MeshRenderer.advancePlayhead();
		
		MeshRenderer.loadFrameVertices();
		MeshRenderer.executeCommands( devilSprites );		
		MeshRenderer.setProjection(  0, 0, 300+wingPhase );
		MeshRenderer.setCommands( angelBones );
		// With the starting `wingPhase` of 150 this passes 18. The value shrinks as `wingPhase`
		// counts down.
		MeshRenderer.rotateAroundZ( wingPhase>>3 );
		MeshRenderer.project( 0 );
		MeshRenderer.color = 0x40404040;
		MeshRenderer.drawCommands( 20, 30 );
		
		MeshRenderer.loadFrameVertices();
		MeshRenderer.executeCommands( devilSprites );
		// The second figure reuses the commands already set to `angelBones` and sits 100 units
		// deeper than the first.
		MeshRenderer.setProjection(  0, 0, 400+wingPhase );
		MeshRenderer.project( 0 );
		MeshRenderer.color = 0xC0D0D0F0;
		MeshRenderer.drawCommands( 30, 20 );
		
		wingPhase-=2;
	}
	
	public static void drawJitteredImage( Image image, int startY ) {
		graphics.setColor( 0x000000 );
		for( int y=startY; y<screenHeight; y+=stripeHeight ) {
			// The offset can be negative, so a chosen row may land above `startY`, or above the
			// screen for the first band.
			int lineY = y + (random.nextInt()%stripeHeight);
			// A one-pixel clip means the full-image draw updates just this row. Over many frames
			// this rebuilds the picture row by row.
			graphics.setClip( 0, lineY, screenWidth, 1 );
			graphics.drawImage( image, 0, 0, 0 );
		}
		for( int x=0; x<screenWidth; x+=stripeWidth ) {
			int lineX = x + (random.nextInt()%stripeWidth);
			graphics.setClip( lineX, 0, 1, screenHeight );
			graphics.drawImage( image, 0, 0, 0 );			
		}
		// Restores the full-screen clip; otherwise later drawing would stay limited to the last
		// column.
		graphics.setClip( 0, 0, screenWidth, screenHeight );
	}
	
	public static void drawStripedImage( Image image ) {
		graphics.setColor( 0x000000 );
		for( int y=0; y<screenHeight; y+=stripeHeight ) {
			int lineY = y + (random.nextInt()%stripeHeight);
			graphics.setClip( 0, lineY, screenWidth, 1 );
			// Each strip is also shifted by -1..1 pixels on each axis, so copied rows wobble
			// against the rows around them.
			graphics.drawImage( image, random.nextInt()%2, random.nextInt()%2, 0 );
		}
		for( int x=0; x<screenWidth; x+=stripeWidth ) {
			int lineX = x + (random.nextInt()%stripeWidth);
			graphics.setClip( lineX, 0, 1, screenHeight );
			graphics.drawImage( image, random.nextInt()%2, random.nextInt()%2, 0 );			
		}
		graphics.setClip( 0, 0, screenWidth, screenHeight );
	}

} // CreditsScreen
