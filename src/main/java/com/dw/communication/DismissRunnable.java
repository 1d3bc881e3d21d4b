package com.dw.communication;

/**
 * A {@link Runnable} whose {@code run()} dispatches on a kind.
 *
 * <p>Kinds: 0 = ConversationPanel (dismiss-if-not-cancelled), any other value =
 * ConversationPanel (reload list).</p>
 */
public final class DismissRunnable implements Runnable {
    public final int kind;
    public final ConversationPanel owner;

    public DismissRunnable(ConversationPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ConversationPanel target = owner;
                SequencedToken lock = target.requestLock;
                boolean cancelled;
                // The flag is read under the token's monitor so that a cancellation made under
                // that lock is seen here. A cancelled request leaves the dialog open.
                synchronized (lock) {
                    cancelled = lock.closed;
                }
                if (!cancelled)
                    target.mainDialog.dismiss();
                break;
            }
            // Every kind other than 0 reloads the list, passing true.
            default:
                owner.loadList(true);
                break;
        }
    }
}
