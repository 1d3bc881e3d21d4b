package backend;

/** The transport backends by name; null for a name with none. */
public interface BackendRegistry {
    TransportBackend get(String backendName);
}
