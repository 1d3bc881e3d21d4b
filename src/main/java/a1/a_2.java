package a1;

import app.async.CallTask;
import app.async.QueueingExecutor;

import com.dw.communication.FormSubmissionSession;

/**
 * One step handed to an executor or handler. Kinds 4 and 25 run a queued runnable and then let
 * their serial queue (a CallTask chain or a QueueingExecutor) start the next one, even when the
 * runnable throws. Kind 15 hands a session's result on to its listener.
 */
public final class a_2 implements Runnable {
    public final Object owner;
    public final Object payload;
    public final boolean flag;
    public final int kind;

    public a_2(Object owner, Object payload, boolean flag, int kind) {
        this.owner = owner;
        this.payload = payload;
        this.flag = flag;
        this.kind = kind;
    }

    public a_2(Object owner, Object payload, int kind) {
        this(owner, payload, false, kind);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                try {
                    ((Runnable) payload).run();
                } finally {
                    ((CallTask) owner).processNext();
                }
                return;
            case 15:
                ((FormSubmissionSession) owner).deliverResult((d2.a_2) payload);
                return;
            default:
                try {
                    ((Runnable) payload).run();
                } finally {
                    ((QueueingExecutor) owner).scheduleNext();
                }
                return;
        }
    }
}
