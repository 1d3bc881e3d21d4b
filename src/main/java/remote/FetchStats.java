package remote;

import android.os.SystemClock;

/** What happened during one remote config fetch: where the config came from, errors and time taken. */
public final class FetchStats {

    public final Support errorSink = new Support();
    public long startMillis = SystemClock.elapsedRealtime();
    public boolean loadedFromDisk;
    public long durationMillis = -1L;

    public void recordError(ErrorCode code) {
        errorSink.record(code);
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void finish() {
        durationMillis = SystemClock.elapsedRealtime() - startMillis;
    }

    @Override
    public String toString() {
        return "FetchStats(fromDisk=" + loadedFromDisk + ", errors=" + errorSink.errors + ", ms=" + durationMillis + ")";
    }
}
