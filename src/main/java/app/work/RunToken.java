package app.work;

import app.remote.TaskId;

/** Marks one run of a task. */
public final class RunToken {

    public final TaskId taskId;

    public RunToken(TaskId taskId) {
        this.taskId = taskId;
    }
}
