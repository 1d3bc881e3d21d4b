/*
 * Holds a two-dimensional grid of granule records, count fields and index tables.
 */
package audio.mp3;

public final class FrameTable {
    public GranuleInfo[][] granules;
    public int frameCount;
    public int channelCount;
    public int granuleCount;
    public int[][] tableIndices;
}
