package common;

/** A named log channel that event and metric records are written under. */
public final class Logger {
    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /** Writes a debug line from the named source to the device log, under this channel. */
    public void debug(String source, String message) {
        android.util.Log.d(tag, source + ": " + message);
    }
}
