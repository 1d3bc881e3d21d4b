package androidx.emoji2.text;

import java.util.concurrent.Executor;

/**
 * Kinds 2, 3, 5 and 11 are the do-nothing action of a button whose click is set later or of a
 * screen with nothing to do on close; kind 12 is an executor that runs each task on the calling
 * thread.
 */
public final class p_2 implements Runnable, Executor {
    public final int kind;

    public p_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
    }

    @Override
    public final void execute(Runnable task) {
        task.run();
    }
}
