// Stand-in for the Play services task implementation (obfuscated e3.q_2), built on the app's own
// OptionalTask: the short names are the calls the ML Kit code makes.
package e3;

import app.webview.ActionCallback;
import app.webview.FailureListener;
import app.webview.OptionalTask;

import java.util.concurrent.Executor;

public class q_2 extends OptionalTask implements i_2 {

    /** Tells listener of a failure, on the main thread. */
    public final q_2 a(FailureListener listener) {
        addListener(listener);
        return this;
    }

    /** Tells listener of the result, on executor. */
    public final q_2 c(Executor executor, ActionCallback listener) {
        addSuccessListener(executor, listener);
        return this;
    }

    /** Tells listener once the task has ended, whatever the outcome, on executor. */
    public final q_2 b(Executor executor, app.webview.SyncSource listener) {
        addOnCompleteListener(executor, listener);
        return this;
    }

    /** Whether the task has ended (with a result, a failure or cancelled). */
    public final boolean f() {
        return isComplete();
    }

    /** Cancels the task unless it has already ended. */
    public final boolean p() {
        return cancel();
    }

    /** The same as l: a task that ends with what continuation makes of this one. */
    public final q_2 j(Executor executor, a_2 continuation) {
        return l(executor, continuation);
    }

    /** A task that ends with what continuation makes of this one once it has ended. */
    public final q_2 l(Executor executor, a_2 continuation) {
        q_2 next = new q_2();
        addOnCompleteListener(executor, task -> {
            try {
                next.setResult(continuation.j(this));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    @Override
    public final boolean g() {
        return isSuccessful();
    }

    @Override
    public final Exception d() {
        return getException();
    }

    @Override
    public final Object e() {
        return getResult();
    }
}
