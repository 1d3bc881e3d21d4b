/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mpg;

/** A block of decoder data shared by the decoder parts. */
public final class ChannelBlock {
    public Object data;

    public ChannelBlock() {
    }

    public ChannelBlock(int kind) {
    }
}
