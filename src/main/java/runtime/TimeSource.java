package runtime;

/** Tells the time uploads are stamped and planned with. */
public interface TimeSource {
}
