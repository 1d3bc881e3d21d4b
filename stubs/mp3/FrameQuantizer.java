/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

/** The frame quantizer slot of the encoder state. */
public final class FrameQuantizer {
    public EncoderService service;
}
