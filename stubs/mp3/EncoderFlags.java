/* Stand-in for the MP3 encoder core (LAME): the encoding itself is handed to jump3r (de.sciss:jump3r, a Java LAME port). */
package mp3;

import com.dw.communication.ArgResult;

import java.io.PrintStream;
import java.nio.ByteOrder;
import java.util.List;

/**
 * The encoder front end settings and its argument parser. parseArgs keeps the command line whole for
 * Mp3Encoder.encode, which hands it to jump3r, and names its last two arguments the input and output.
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

    /** The command line last parsed, as Mp3Encoder.encode hands it to jump3r. */
    public List arguments;

    public int parseArgs(EncoderConfig config, List arguments, StringBuilder inPath, StringBuilder outPath,
            String[] inputFiles, ArgResult result) {
        if (arguments.size() < 2) return NOT_AVAILABLE;
        this.arguments = arguments;
        inPath.append(arguments.get(arguments.size() - 2));
        outPath.append(arguments.get(arguments.size() - 1));
        return 0;
    }

    public static void printBitrates(PrintStream out, String version, int table, int offset) {
        out.println("MPEG-" + version + ": no bitrate table, the MP3 encoder core is not in this build");
    }
}
