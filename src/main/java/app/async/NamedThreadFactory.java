/*
 * Creates threads through the wrapped factory, each running its task inside a mode 1
 * SerialRunnable that first gives the thread an empty task deque.
 */
package app.async;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate;
    public NamedThreadFactory (ThreadFactory delegate) {
        this.delegate = delegate;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        return delegate.newThread(new SerialRunnable(runnable, 1));
    }
}
