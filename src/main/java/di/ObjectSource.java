package di;

/** Provides the object that a factory builds from. */
public interface ObjectSource {
    Object provide();
}
