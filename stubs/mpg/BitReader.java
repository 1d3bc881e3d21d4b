/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mpg;

/** The input decoder bit reader slot. */
public final class BitReader {
    public ChannelBlock channelBlock;
}
