/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

import com.dw.communication.ArgResult;

import java.io.PrintStream;
import java.nio.ByteOrder;
import java.util.List;

/**
 * The encoder front end settings and its argument parser. The encoder core is not in this build, so
 * parseArgs answers NOT_AVAILABLE and the caller stops before encoding.
 */
public final class EncoderFlags {
    /** The parseArgs answer that tells the caller no encoding can run here. */
    public static final int NOT_AVAILABLE = -1;

    public boolean swapBytes;
    public RateTable rateTable;
    public boolean signedInput;
    public ByteOrder byteOrder;
    public int bitsPerSample;
    public EncoderService service;
    public BitstreamWriter bitstream;
    public EncoderLink link;
    public int silentLevel;
    public float resampleRatio;
    public int maxFrames;
    public boolean showProgress;
    public boolean hasDecodeDelay;
    public int decodeDelay;

    public int parseArgs(EncoderConfig config, List arguments, StringBuilder inPath, StringBuilder outPath,
            String[] inputFiles, ArgResult result) {
        return NOT_AVAILABLE;
    }

    public static void printBitrates(PrintStream out, String version, int table, int offset) {
        out.println("MPEG-" + version + ": no bitrate table, the MP3 encoder core is not in this build");
    }
}
