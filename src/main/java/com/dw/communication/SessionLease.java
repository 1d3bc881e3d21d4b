/*
 * Handle on a pooled session entry. Closing it lowers the entry's count, and when the count
 * reaches zero while the pool still maps the key to this entry, removes the entry and shuts down
 * its translation engine and logger. Repeat close calls return at once.
 */
package com.dw.communication;

public final class SessionLease implements AutoCloseable {
    public boolean closed;
    public final SessionKey key;
    public final SessionComponents entry;

    public SessionLease(SessionKey sessionKey, SessionComponents sessionComponents) {
        this.key = sessionKey;
        this.entry = sessionComponents;
    }

    @Override
    public final void close() {
        SessionComponents released;
        synchronized (SessionPool.lock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            SessionComponents sessionComponents = this.entry;
            // The count is clamped so a value already at 0 stays 0.
            sessionComponents.retryCount = Math.max(0, sessionComponents.retryCount - 1);
            // The identity check leaves alone a different entry that now sits under the same key.
            if (this.entry.retryCount == 0 && SessionPool.sessions.get(this.key) == this.entry) {
                SessionPool.sessions.remove(this.key);
                released = this.entry;
            } else {
                released = null;
            }
        }
        // Released resources are shut down outside the pool lock
        if (released != null) {
            TranslationEngine connection = released.connection;
            // The engine is marked as shutting down and loses its error handler before pending
            // work is cleared and executors are stopped.
            connection.shuttingDown = true;
            connection.errorHandler = null;
            synchronized (connection.pendingLock) {
                connection.activeKeys.clear();
                connection.pendingCallbacks.clear();
            }
            connection.offlineDownloader.close();
            connection.onDeviceEngine.close();
            connection.offlineRouter.close();
            connection.translateExecutor.shutdownNow();
            connection.premiumExecutor.shutdownNow();
            connection.bestExecutor.shutdownNow();
            connection.basicExecutor.shutdownNow();
            connection.fallbackExecutor.shutdownNow();
            connection.scheduler.shutdownNow();
            released.logger.close();
        }
    }
}
