package app.installs;

/** The status a registration marks its components with. */
public interface StatusMarker {
}
