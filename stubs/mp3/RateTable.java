/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

/** The input resampling table; held only. */
public final class RateTable {
}
