package mp3;

/** The masking adjustment factors of the psychoacoustic model per band, long and short blocks. */
public final class PsyState {

    public float[] longFactors = new float[22];
    public float[] shortFactors = new float[13];
}
