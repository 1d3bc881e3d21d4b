package audio.mp3;

/** Works out left and right from mid/side or intensity stereo. */
public final class StereoFrameProcessor {
}
