/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

/** The replay-gain analysis state; held only. */
public final class GainState {
}
