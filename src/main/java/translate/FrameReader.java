package translate;

/** The settings a model loader was made with. */
public final class FrameReader {
}
