package internal;

/** Hands out one value of a component when asked. */
public interface ValueProvider {
    Object get();
}
