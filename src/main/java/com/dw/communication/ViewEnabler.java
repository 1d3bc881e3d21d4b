/*
 * BiConsumer that sets a View's enabled state from a Boolean. Both kind values behave the same,
 * and a null Boolean fails on unboxing.
 */
package com.dw.communication;

import android.view.View;

import java.util.function.BiConsumer;

public final class ViewEnabler implements BiConsumer {
    public final int kind;

    public ViewEnabler(int i) {
        this.kind = i;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        if (this.kind != 0) {
            ((View) obj).setEnabled(((Boolean) obj2).booleanValue());
        } else {
            ((View) obj).setEnabled(((Boolean) obj2).booleanValue());
        }
    }
}
