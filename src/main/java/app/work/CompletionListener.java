package app.work;

import app.remote.TaskId;

/** Told when a task finished, and whether it should run again. */
public interface CompletionListener {
    void onCompleted(TaskId taskId, boolean reschedule);
}
