package shared;

import android.util.Log;

/**
 * The dispatcher of one logged model event: kind 9 carries the model's details in content; a
 * client's logger writes its events with log. ML Kit's log upload is not available here, so
 * events go to the log.
 */
public final class Dispatcher {

    public final int kind;
    public final boolean test;
    public Object content;

    public Dispatcher(int kind, boolean test) {
        this.kind = kind;
        this.test = test;
    }

    public void log(Object event, Object details) {
        Log.d("MLKitLogger", "Logged event " + event + " with " + details);
    }
}
