/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mpg;

import com.dw.communication.DecoderState;

/** The input decoder front; holds the decoder state it would drive. */
public final class DecoderFront {
    public DecoderState decoder;
}
