package audio.mp3;

/** Hears the decoder's progress. */
public final class ClickListener2 {
}
