package audio.mp3;

/** One channel's block of samples on its way through the decoder. */
public final class SampleBuffer {
}
