package audio.mp3;

/** Where decoded frames go. */
public final class FrameOutput {
}
