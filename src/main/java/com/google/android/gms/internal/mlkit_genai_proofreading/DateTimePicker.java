package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * A future of a periodic task: it never succeeds, it only fails when a run throws (which stops
 * the repetition) or is cancelled.
 */
public final class DateTimePicker extends h3_2 implements Runnable {
    private final Runnable task;

    public DateTimePicker(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable t) {
            setException(t);
            throw t;
        }
    }
}
