package app.callback;

/** Reports a decoded scan to its owner, the capture controller. */
public final class ScanCallback {

    public final Object owner;

    public ScanCallback(Object owner) {
        this.owner = owner;
    }
}
