package app.remote;

import app.work.RunToken;

/** Stops the run of a task, giving the reason code. */
public interface TaskLauncher {
    void stop(RunToken token, int reason);
}
