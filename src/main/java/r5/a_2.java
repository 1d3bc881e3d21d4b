package r5;

import p6.f_2;

/** Holds the listener (a) that hears when a boolean state of its owner changes. */
public final class a_2 {

    public final f_2.Flag a;

    public a_2(f_2.Flag listener) {
        this.a = listener;
    }
}
