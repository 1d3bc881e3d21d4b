package audio.mp3;

/** The header of the current MP3 frame. */
public final class FrameHeader {
}
