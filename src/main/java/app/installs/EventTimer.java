package app.installs;

import android.os.SystemClock;

/**
 * Times one operation and collects its errors; kind tells what is timed. The log record reads
 * startTime and endTime (0 while unset) and the three item lists, the errors first.
 */
public final class EventTimer {

    public final int kind;
    public final ErrorList firstItems = new ErrorList();
    public final Object errors = firstItems;
    public final ErrorList secondItems = new ErrorList();
    public final ErrorList thirdItems = new ErrorList();
    public int statusCode;
    public long startTime;
    public long endTime;
    public long durationMs = -1L;

    public EventTimer(int kind) {
        this.kind = kind;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        endTime = SystemClock.elapsedRealtime();
        durationMs = startTime == 0 ? -1L : endTime - startTime;
    }

    public void addError(ErrorCode code) {
        firstItems.add(code);
    }
}
