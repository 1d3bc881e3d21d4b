/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

import com.dw.communication.EncoderCore;
import com.google.android.gms.internal.mlkit_genai_proofreading.kl;

/** The psychoacoustic model slot; wired to the encoder state, the core and the output service. */
public final class PsyModel {
    public kl encoder;
    public EncoderCore core;
    public EncoderService outputService;
}
