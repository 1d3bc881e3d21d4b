package app.constraints;

/** Tracks whether a session is running; CommandRunnable starts and stops it. */
public final class DialogTask {

    public volatile boolean running;
    public long startedAt;

    public static void start(DialogTask tracker) {
        tracker.running = true;
        tracker.startedAt = System.currentTimeMillis();
    }

    public static void stop(DialogTask tracker) {
        tracker.running = false;
    }
}
