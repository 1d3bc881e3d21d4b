package com.dw.communication;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class CancelListener2 implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public CancelListener2(Object target, int kind) { this.kind = kind; this.target = target; }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (kind) {
            // Kind 0 expects an AppUpdateManager target, whose cancelled prompt counts as "Later",
            // and any other kind a JsResult. A mismatch throws ClassCastException.
            case 0:
                ((AppUpdateManager) target).skipPrompt = true;
                break;

            default:
                ((JsResult) target).cancel();
                break;
        }
    }
}
