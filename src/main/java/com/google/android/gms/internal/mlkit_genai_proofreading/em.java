package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The JVM signature of a member: its name and descriptor. */
public abstract class em {
    public final String name;
    public final String desc;

    protected em(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }
}
