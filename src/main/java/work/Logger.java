package work;

import android.util.Log;

/** The log of the background work scheduler: messages go to logcat under tags made by createTag. */
public final class Logger {

    private static final Logger INSTANCE = new Logger();
    /** Logcat tags longer than this are cut. */
    private static final int MAX_TAG_LENGTH = 23;

    private Logger() {
    }

    public static Logger get() {
        return INSTANCE;
    }

    /** The tag for a component of the scheduler, cut to what logcat accepts. */
    public static String createTag(String name) {
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
