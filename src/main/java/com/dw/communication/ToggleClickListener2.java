/*
 * Click listener that reloads a FormController, passing true for type 0 and false for any other
 * type.
 */
package com.dw.communication;

import android.view.View;

public final class ToggleClickListener2 implements View.OnClickListener {
    public final int type;
    public final FormController controller;

    public ToggleClickListener2(FormController formController, int i) {
        this.type = i;
        this.controller = formController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.controller.load(true);
                return;
            default:
                // Every type other than 0 reaches this branch.
                this.controller.load(false);
                return;
        }
    }
}
