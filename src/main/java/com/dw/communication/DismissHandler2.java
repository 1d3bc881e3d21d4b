/*
 * Dismiss listener that passes its target to DialogDismissals.handle. Kind 0 and every other kind
 * make the same call.
 */
package com.dw.communication;

import android.content.DialogInterface;

public final class DismissHandler2 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissHandler2(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0: {
                DialogDismissals.handle(this.target);
                return;
            }
            default: {
                DialogDismissals.handle(this.target);
                return;
            }
        }
    }
}
