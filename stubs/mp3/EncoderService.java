/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

/** A service slot of the encoder; the core that would fill it is not here. */
public final class EncoderService {
}
