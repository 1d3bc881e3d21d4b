package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The slots of an encoder state or of a logged event's parameters, a to k. */
public final class kl {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;
    public Object h;
    public Object i;
    public Object j;
    public Object k;
}
