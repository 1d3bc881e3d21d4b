package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * The slots of an event being built (kind 4: an upload log event, kind 8: a telemetry event)
 * or of a type deserializer (built with its context, parent, type parameters and names).
 */
public final class nk {
    public final int h;
    public Object i;
    public Object j;
    public Object k;
    public Object l;
    public Object m;
    public Object n;
    public Object o;
    public String debugName;
    public String containerPresentableName;

    public nk(int kind) {
        this.h = kind;
    }

    public nk(Object context, Object parent, Object typeParameters, String debugName, String containerPresentableName) {
        this.h = 0;
        this.i = context;
        this.j = parent;
        this.k = typeParameters;
        this.debugName = debugName;
        this.containerPresentableName = containerPresentableName;
    }
}
