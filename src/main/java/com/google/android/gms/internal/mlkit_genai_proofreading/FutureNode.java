package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * The three fields of a future that the atomic helper updates by name: its outcome h, its
 * listeners i and its waiting threads j.
 */
public abstract class FutureNode {
    public volatile Object h;
    public volatile Listener i;
    public volatile Waiter j;
}
