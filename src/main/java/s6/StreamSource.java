package s6;

/** Where an MP3 decoder reads its frames from. */
public final class StreamSource {
}
