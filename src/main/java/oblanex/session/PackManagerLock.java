package oblanex.session;

/** Guards the creation of the shared asset pack manager: callers synchronize on this class. */
public final class PackManagerLock {

    private PackManagerLock() {
    }
}
