package app.async;

import app.inject.ValueSource;

/** Gives the executor that a translator's tasks run on. */
public final class TaskQueue {

    public final ValueSource executorProvider;

    public TaskQueue(ValueSource executorProvider) {
        this.executorProvider = executorProvider;
    }
}
