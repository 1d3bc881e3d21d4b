package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * The atomic updates of a future's fields.
 */
public abstract class ActionSheetDialog {
    public abstract Listener clearListeners(FutureState future);

    public abstract Waiter clearWaiters(FutureState future);

    public abstract void setNext(Waiter waiter, Waiter next);

    public abstract void setThread(Waiter waiter, Thread thread);

    public abstract boolean casListeners(FutureState future, Listener expected, Listener update);

    public abstract boolean casValue(FutureNode node, Object expected, Object update);

    public abstract boolean casWaiters(FutureNode node, Waiter expected, Waiter update);
}
