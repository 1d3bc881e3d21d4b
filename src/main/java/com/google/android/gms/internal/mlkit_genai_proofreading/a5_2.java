package com.google.android.gms.internal.mlkit_genai_proofreading;

import kotlin.jvm.functions.Function1;

import options.Options;
import options.OptionsBuilder;

public abstract class a5_2 {
    /**
     * Applies {@code changeOptions} to a fresh builder, locks it and builds the options.
     */
    public static Options a(Function1 changeOptions) {
        OptionsBuilder builder = new OptionsBuilder();
        changeOptions.invoke(builder);
        // The builder is locked only after changeOptions has run, so its changes take effect
        // before Options is built.
        builder.locked = true;
        return new Options(builder);
    }
}
