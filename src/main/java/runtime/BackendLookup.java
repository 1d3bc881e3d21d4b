package runtime;

/** Finds the transport backend of a backend name. */
public interface BackendLookup {
}
