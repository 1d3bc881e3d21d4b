package audio.mp3;

/**
 * Mutable holder for passing a single double value by reference.
 */
public final class ScalarValue {
    public double value;
}
