/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

import com.dw.communication.IndexedPropertyDelegate;

/** The VBR partition search of the encoder core; the core is not here, so each call refuses. */
public final class PartitionReader {
    public int readPartition(ChannelContext context, IndexedPropertyDelegate seed) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }
}
