package t3;

import java.util.concurrent.ScheduledFuture;

/** Schedules a task whose outcome completes the given completer. */
public interface g_2 {
    ScheduledFuture a(q.d_2 completer);
}
