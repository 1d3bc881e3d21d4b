package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class db_2 extends FieldlessEncoder {
    public static final db_2 a = new db_2();
}
