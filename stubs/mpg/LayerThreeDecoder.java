/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mpg;

import com.dw.communication.SideInfo;

/** The layer III decoder slot: the buffers and tables its caller allocates are held only. */
public final class LayerThreeDecoder {
    public float[] workBuffer;
    public float[] aliasCs;
    public float[] aliasCa;
    public float[][] shortWindows;
    public float[][] longWindows;
    public float[][] startWindows;
    public float[] powTable;
    public float[] tanRatios;
    public float[] tanRatiosAlt;
    public float[] shortSteps;
    public int[][] longBandIndex;
    public int[][] shortBandIndex;
    public int[][] longMap;
    public int[][] shortMap;
    public int[][] mixedMap;
    public int[][][] mapEnds;
    public int[][] mapLengths;
    public int[] stereoLookup;
    public int[] intensityLookup;
    public float[] leftRatios;
    public float[] rightRatios;
    public float[] leftRatiosAlt;
    public float[] rightRatiosAlt;
    public float[][] lsfLeft;
    public float[][] lsfRight;
    public float[][] lsfLeftAlt;
    public float[][] lsfRightAlt;
    public SideInfo sideInfo;
    public float[][] hybridIn;
    public float[][] hybridOut;
    public ChannelBlock channelBlock;
}
