package deferred;

/** How a lazy value guards its first computation; NONE: no lock. */
public enum InitMode {
    NONE
}
