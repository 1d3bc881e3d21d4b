/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

/** The noise of one quantization trial, compared by the outer loop. */
public final class NoiseResult {
    public int bits;
    public int overCount;
    public float overNoise;
    public float totalNoise;
    public float maxNoise;
    public int overSsd;
}
