package functions;

import model.FrameReader;

/** A function declaration built by a copy builder. */
public interface BuiltFunction extends FrameReader {
}
