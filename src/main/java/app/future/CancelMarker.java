package app.future;

/** The value a cancelled ResultFuture holds. */
public final class CancelMarker {

    public final boolean interrupt;

    public CancelMarker(boolean interrupt) {
        this.interrupt = interrupt;
    }
}
