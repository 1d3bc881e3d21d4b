/*
 * A phantom reference that carries a set and a Runnable for whoever polls the queue it is enqueued
 * on once its referent is phantom reachable.
 */
package app.async;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class CleanupReference extends PhantomReference {
    public final Set registry;
    public final Runnable cleanupAction;
    public CleanupReference (Object referent, ReferenceQueue queue, Set registry, Runnable cleanupAction) {
        super(referent, queue);
        this.registry = registry;
        this.cleanupAction = cleanupAction;
    }
}
