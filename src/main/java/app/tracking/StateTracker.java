package app.tracking;

/** Holds the current state that state listeners are told. */
public final class StateTracker {

    public volatile Object currentState;
}
