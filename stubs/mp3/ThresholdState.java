/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

/** Masking threshold settings and per-band levels. */
public final class ThresholdState {
    public float[][] bandLevels;
    public int[] bandCounts;
    public float[] shortLevels;
    public float[] longAdjust;
    public float[] shortAdjust;
    public float minLevel;
    public float maxLevel;
}
