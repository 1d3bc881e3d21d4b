/*
 * A consumer that writes the string it receives into a SessionState: kind 0 sets label and any
 * other kind sets text. A value that is not a String throws ClassCastException.
 */
package com.dw.communication;

import java.util.function.Consumer;

public final class StringFieldSetter2 implements Consumer {
    public final int kind;
    public final SessionState owner;

    public StringFieldSetter2(SessionState owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                owner.label = (String) value;
                break;
            default:
                owner.text = (String) value;
        }
    }
}
