/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

/** The settings of one encode as the caller fills them in before parsing its arguments; held only. */
public final class EncoderConfig {
    public int phase;
    public long magic;
    public InternalState internal;
    public int inputFormat;
    public int sampleRate;
    public int channels;
    public int sampleCount;
    public boolean writeTag;
    public int quality;
    public int vbrMode;
    public int lowpassFrequency;
    public int highpassFrequency;
    public int lowpassWidth;
    public int highpassWidth;
    public int channelMode;
    public int vbrQuality;
    public float vbrQualityFine;
    public int bitrate;
    public int minBitrate;
    public int maxBitrate;
    public int enforceMinBitrate;
    public int outputSampleRate;
    public int quantCompare;
    public float athLower;
    public float scale;
    public int athType;
    public int noiseShaping;
    public int substepShaping;
    public float interChannelRatio;
    public Object extraOptions;
    public float msFix;
    public int emphasis;
    public boolean strictIso;
    public boolean disableReservoir;
    public int copyright;
    public boolean initPending;
    public boolean decodeOnly;
}
