package app.inject;

/** Gives a value when asked. */
public interface ValueSource {
    Object get();
}
