/*
 * Runnable that forwards to a ResultListener: switchingField 0 calls onStart and any other value
 * calls onCancel, so one class can be posted for either outcome.
 */
package com.dw.communication;

public final class ActionRunnable2  implements Runnable{
    public final ResultListener owner;
    public final int switchingField;

    public ActionRunnable2(final int switching_field, final ResultListener owner) {
        switchingField = switching_field;
        this.owner = owner;


    }

    @Override
    public final void run() {
        switch (switchingField) {
            case 0:
                this.owner.onStart();
                break;
            default:
                this.owner.onCancel();
                break;

        }
    }
}
