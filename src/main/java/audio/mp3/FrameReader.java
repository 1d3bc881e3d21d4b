package audio.mp3;

/** Reads MP3 frames from the stream. */
public final class FrameReader {
}
