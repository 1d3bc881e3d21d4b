package metadata;

/** Hears the values of an annotation as they are read. */
public interface Listener {
}
