package audio.mp3;

/**
 * Pair of left and right sample buffers.
 */
public final class ChannelPair {
    public final SampleBuffer left = new SampleBuffer();
    public final SampleBuffer right = new SampleBuffer();
}
