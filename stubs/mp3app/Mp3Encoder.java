/* Stand-in for the MP3 encoder core (LAME): encoding is handed on to jump3r (de.sciss:jump3r 1.0.5, a pure-Java LAME port). */
package mp3app;

import com.dw.communication.DecoderState;
import com.dw.communication.EncodeSession;
import com.dw.communication.EncoderCore;
import com.dw.communication.QuantizeStage;
import com.dw.communication.VbrStage;
import com.google.android.gms.internal.mlkit_genai_proofreading.kl;

import java.beans.PropertyChangeSupport;
import java.io.DataOutputStream;
import java.io.IOException;

import mp3.BandTable;
import mp3.BitstreamWriter;
import mp3.EncoderConfig;
import mp3.EncoderFlags;
import mp3.EncoderLink;
import mp3.EncoderService;
import mp3.PsyModel;
import mp3.SoundFileSink;
import mpg.DecoderFront;

/**
 * The MP3 encoder front end with the parts its caller wires together. encode hands the command line
 * that flags.parseArgs kept (e.g. "--silent -b 64 in.wav out.mp3") to jump3r, which reads the WAV and
 * writes the MP3; openInput only hands back a stream to close. Output names and decoding answer
 * with an IOException.
 */
public final class Mp3Encoder {
    public PropertyChangeSupport changeSupport;
    public double progress;
    public kl state;
    public SoundFileSink soundFile;
    public EncoderService service;
    public EncoderCore core;
    public EncoderLink link;
    public QuantizeStage quantizeStage;
    public VbrStage vbrStage;
    public PsyModel psyModel;
    public EncoderService outputService;
    public BitstreamWriter bitstream;
    public EncoderLink coreLink;
    public BandTable bandTable;
    public EncoderFlags flags;
    public EncoderService progressService;
    public DecoderFront decoderFront;
    public DecoderState decoderState;

    public static void prepareOutputName(int keepOutPath, String inputFile, StringBuilder outPath,
            StringBuilder outPathTemplate) throws IOException {
        throw new IOException("MP3 encoder core not in this build");
    }

    public DataOutputStream openInput(EncoderConfig config, String inPath, String outPath, EncodeSession session)
            throws IOException {
        if (!new java.io.File(inPath).isFile()) return null;
        return new DataOutputStream(java.io.OutputStream.nullOutputStream());
    }

    public int encode(EncoderConfig config, DataOutputStream stream, boolean moreFiles, String inPath,
            String outPath) throws IOException {
        String[] arguments = (String[]) flags.arguments.toArray(new String[0]);
        return new de.sciss.jump3r.Main().run(arguments);
    }

    public void decode(EncoderConfig config, DataOutputStream stream, int delay, String inPath, String outPath,
            EncodeSession session) throws IOException {
        throw new IOException("MP3 encoder core not in this build");
    }
}
