package common;

import android.util.Log;

/** A log channel: tag names it in the log, prefix goes before each message. */
public final class FrameHeader {
    public final String tag;
    public final String prefix;

    public FrameHeader(String tag, String prefix) {
        this.tag = tag;
        this.prefix = prefix;
    }

    /** Logs a progress message. */
    public final void c(String where, String message) {
        Log.i(tag, where + ": " + prefix + message);
    }

    /** Logs a failure. */
    public final void d(String where, String message) {
        Log.e(tag, where + ": " + prefix + message);
    }
}
