package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Details of a logged event; d is the locale it was logged in. */
public final class ll {
    public String d;
    /** The event-specific part, e.g. the proofreading session's create or close event. */
    public Object event;
}
