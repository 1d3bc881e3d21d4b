package app.installs;

import java.util.concurrent.Callable;

/** Runs calls again with growing pauses until one succeeds. */
public final class DownloadRegistry {

    private static final int ATTEMPTS = 3;
    private static final long FIRST_PAUSE_MS = 1000L;

    private DownloadRegistry() {
    }

    /** Up to three attempts, pausing 1 s then 2 s; an exception counts as a failed attempt. */
    public static boolean runWithRetry(Callable<Boolean> call) throws InterruptedException {
        long pause = FIRST_PAUSE_MS;
        for (int attempt = 1; ; attempt++) {
            try {
                if (Boolean.TRUE.equals(call.call())) {
                    return true;
                }
            } catch (InterruptedException e) {
                throw e;
            } catch (Exception ignored) {
                // Failed attempt.
            }
            if (attempt == ATTEMPTS) {
                return false;
            }
            Thread.sleep(pause);
            pause *= 2;
        }
    }
}
