/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mpg;

/**
 * A synthesis or windowing bank of the input decoder. The cosine tables belong to the decoder core,
 * which is not in this build, so they are empty.
 */
public final class SynthBank {
    public static final float[] FIRST_COS_TABLE = new float[0];
    public static final float[] SECOND_COS_TABLE = new float[0];
    public static final float[] THIRD_COS_TABLE = new float[0];
    public static final float[] FOURTH_COS_TABLE = new float[0];
    public static final float[] FIFTH_COS_TABLE = new float[0];

    public Object buffer;
    public Object tables;
}
