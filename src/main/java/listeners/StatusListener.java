package listeners;

/** Hears how a client's connection stands. */
public interface StatusListener {
}
