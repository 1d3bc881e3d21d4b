package values;

/** Holds one value, which may be computed on first read. */
public interface ValueHolder {
    Object getValue();
}
