package app.installs;

import android.os.SystemClock;

/** Times one operation and collects its errors; kind tells what is timed. */
public final class EventTimer {

    public final int kind;
    public final Object errors = new ErrorList();
    public long startedAt = -1L;
    public long durationMs = -1L;

    public EventTimer(int kind) {
        this.kind = kind;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        durationMs = startedAt < 0 ? -1L : SystemClock.elapsedRealtime() - startedAt;
    }

    public void addError(ErrorCode code) {
        ((ErrorList) errors).add(code);
    }
}
