/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

import com.dw.communication.EncoderCore;

/** The frame writer slot; wired to the core and the output service. */
public final class BitstreamWriter {
    public EncoderCore core;
    public EncoderService outputService;
}
