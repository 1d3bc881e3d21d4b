package mp3;

/**
 * The absolute threshold of hearing per scalefactor band: longTail and shortTail for long and
 * short blocks, scaled by adjust and never below floor.
 */
public final class HearingThreshold {

    public float adjust;
    public float floor;
    public float[] longTail = new float[22];
    public float[] shortTail = new float[13];
}
