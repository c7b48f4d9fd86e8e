/*
 * Holds a 256-entry signed 16-bit sine table read from sin.bin; initSineTable must run before sin
 * or cos.
 */
import java.io.InputStream;

public class SineTable {

    private static int[] sineTable;
    private static InputStream stream;

    public static int sin(int t) {
	return sineTable[t & 0xff];
    }

    public static int cos(int t) {
	// Adding 64, a quarter of 256 steps, turns sine into cosine.
	return sineTable[ (t + 64) & 0xff];
    }

    public static void initSineTable() {
	byte[] data = new byte[2 * 256];

	try {
	    stream = Main.instance.getClass().getResourceAsStream(Main.PATH_SEPARATOR + "sin.bin");
            Main.readUpTo(stream, data, 2 * 256);

	    sineTable = new int[256];
	    for (int i = 0; i < 256; i++) {
		byte p0 = data[2 * i];
		byte p1 = data[2 * i + 1];
		// Big-endian signed: bytes 0xFF,0x80 give -128.
		sineTable[i] = ((p0<<8) & ~0xff) | (p1 & 0xff);
	    }

	    stream.close();

	} catch (Exception e) {
	    System.out.println("File not found or such.");
	}
	
	data = null;
	stream = null;
	System.gc();
    }
}
