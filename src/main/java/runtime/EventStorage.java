package runtime;

/** Keeps the events waiting for upload. */
public interface EventStorage {
}
