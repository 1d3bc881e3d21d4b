package app.work;

/** The outcome of a unit of background work. */
public final class WorkResult {

    public final boolean success;

    public WorkResult(boolean success) {
        this.success = success;
    }
}
