package backend;

/** A backend that uploads the events of the transports registered for it. */
public interface TransportBackend {
}
