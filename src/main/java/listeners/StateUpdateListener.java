package listeners;

/** Hears each change of an asset pack's state (download progress, installed, failed). */
public interface StateUpdateListener {
    void onEvent(Object state);
}
