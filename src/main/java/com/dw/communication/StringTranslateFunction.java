/*
 * Adapts MainActivity.localize to a Function, so a string key goes in and its localized text comes
 * out.
 */
package com.dw.communication;

import java.util.function.Function;

public final class StringTranslateFunction implements Function {
    public final MainActivity activity;

    public StringTranslateFunction(MainActivity activity) {
        this.activity = activity;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return this.activity.localize((String) obj);
    }
}
