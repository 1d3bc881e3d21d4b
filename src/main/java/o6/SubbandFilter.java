package o6;

/** The synthesis filter bank of one channel of an MP3 decoder. */
public final class SubbandFilter {
}
