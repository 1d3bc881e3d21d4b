/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

import audio.mp3.FrameHeader;

/** The encoder internal state as the caller allocates and presets it; held only. */
public final class InternalState {
    public float[][] sampleBuffer;
    public GranuleSet granuleSet;
    public int[] channelLimits;
    public int[] channelSteps;
    public int[] quantizedValues;
    public int[] scalefactors;
    public float[][] channelBuffers;
    public float[][] frameBuffers;
    public double[] peakLevels;
    public float[][][][] subbandHistory;
    public float[] filterState;
    public FrameHeader[] headers;
    public ComponentSlots bandSlots;
    public float[] leftCoefficients;
    public float[] rightCoefficients;
    public float[][] energyHistory;
    public float[][] phaseHistory;
    public float[][] magnitudeHistory;
    public float[][] thresholdHistory;
    public BandTable[] longBands;
    public BandTable[] shortBands;
    public float[] blockEnergy;
    public float[][] mixMatrix;
    public float[] maskingLevels;
    public float[] longAdjust;
    public float[] shortAdjust;
    public int[] longLower;
    public int[] longUpper;
    public int[] shortLower;
    public int[] shortUpper;
    public int[][] longPartitions;
    public int[][] shortPartitions;
    public int[] longPartitionCounts;
    public int[] shortPartitionCounts;
    public float[] spreadLow;
    public float[] spreadHigh;
    public float[] spreadMid;
    public int[] blockTypes;
    public ThresholdState thresholds;
    public GainState gainState;
    public boolean analysisEnabled;
    public boolean gainEnabled;
    public boolean peakEnabled;
    public int[][] bitrateTable;
    public int[][] sampleRateTable;
    public int outputMode;
    public int version;
    public int bandLimit;
    public double gain;
    public float scale;
    public int bufferOffset;
    public int delay;
    public int ancillaryBits;
    public int paddingBits;
    public float noiseLevel;
    public int fileCount;
    public int fileIndex;
}
