/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

/** The noise-shaping slot of the encoder state; held only. */
public final class NoiseShaping {
}
