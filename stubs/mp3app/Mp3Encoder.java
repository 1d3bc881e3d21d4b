/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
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
 * The MP3 encoder front end with the parts its caller wires together. The encoder core is not in
 * this build: opening, encoding and decoding answer with an IOException, so the caller reports
 * that no MP3 was made.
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
        throw new IOException("MP3 encoder core not in this build");
    }

    public int encode(EncoderConfig config, DataOutputStream stream, boolean moreFiles, String inPath,
            String outPath) throws IOException {
        throw new IOException("MP3 encoder core not in this build");
    }

    public void decode(EncoderConfig config, DataOutputStream stream, int delay, String inPath, String outPath,
            EncodeSession session) throws IOException {
        throw new IOException("MP3 encoder core not in this build");
    }
}
