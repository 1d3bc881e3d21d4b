package settings;

/** How an RPC client reaches its service. */
public enum Mode {
    DEFAULT
}
