package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charset of message strings. */
public abstract class x_2 {
    public static final Charset a = StandardCharsets.UTF_8;
}
