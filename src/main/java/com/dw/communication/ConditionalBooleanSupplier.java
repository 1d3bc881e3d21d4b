/*
 * Combines two yes/no checks in one BooleanSupplier, chosen by mode. Mode 0 answers true only
 * while MainActivity.previewsPaused is set and the activity still shows the conversation and input
 * field captured at construction. Any other mode answers true when the ScreenStateCheck holds and
 * either no conversation was captured or its id equals the captured string.
 */
package com.dw.communication;

import android.widget.EditText;

import java.util.function.BooleanSupplier;

public final class ConditionalBooleanSupplier implements BooleanSupplier {
    public final Conversation2 key;
    public final int mode;
    public final Object owner;
    public final Object value;

    public ConditionalBooleanSupplier(Object obj, Conversation2 conversation2, Object obj2, int i) {
        this.mode = i;
        this.owner = obj;
        this.key = conversation2;
        this.value = obj2;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        int i = this.mode;
        boolean z = false;
        switch (i) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                Conversation2 conversation2 = this.key;
                EditText editText = (EditText) this.value;
                boolean z2 = MainActivity.previewsPaused;
                if (MainActivity.previewsPaused) {
                    return mainActivity.currentChat == conversation2 && mainActivity.inputField == editText;
                }
                return false;
            default:
                ScreenStateCheck screenStateCheck = (ScreenStateCheck) this.owner;
                Conversation2 conversation22 = this.key;
                String str = (String) this.value;
                boolean z3 = MainActivity.previewsPaused;
                // A null key matches any id; with a non-null key, equals is called on str, so the
                // captured string must not be null.
                if (screenStateCheck.getAsBoolean() && (conversation22 == null || str.equals(conversation22.id))) {
                    z = true;
                }
                return z;
        }
    }
}
