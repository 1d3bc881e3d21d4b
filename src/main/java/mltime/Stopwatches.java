package mltime;

import android.os.SystemClock;

/** A running stopwatch: started at its creation, on the elapsed-realtime clock. */
public final class Stopwatches {

    public final long startMillis;

    private Stopwatches(long startMillis) {
        this.startMillis = startMillis;
    }

    public static Stopwatches start() {
        return new Stopwatches(SystemClock.elapsedRealtime());
    }

    public long elapsedMillis() {
        return SystemClock.elapsedRealtime() - startMillis;
    }
}
