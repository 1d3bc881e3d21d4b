/*
 * Each get call returns a new LanguageDetector bound to the held MainActivity, so callers never
 * share an instance.
 */
package com.dw.communication;

import java.util.function.Supplier;

public final class MainActivitySupplier implements Supplier {
    public final MainActivity activity;

    public MainActivitySupplier(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object get() {
        return new LanguageDetector(activity);
    }
}
