package audio.mp3;

/** Tells the decoder's owner that the stream's format changed. */
public final class ChangeWatcher {
}
