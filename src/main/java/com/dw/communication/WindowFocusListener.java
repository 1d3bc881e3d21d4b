/*
 * Responds to window focus changes for an update prompt, with mode choosing which owner type is
 * used. Gaining focus always resumes the prompt or shows a pending dialog. Losing focus acts only
 * when condition returns true: mode 0 pauses and dismisses the prompt, and any other mode clears
 * the focus flag.
 */
package com.dw.communication;

import android.view.ViewTreeObserver;

import java.util.function.BooleanSupplier;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

    public final int mode;

    /**
     * Cast to UpdatePrompter in mode 0 and to InAppUpdateController in any other mode, so it must
     * match the mode.
     */
    public final Object owner;

    public final BooleanSupplier condition;

    public WindowFocusListener(Object owner, BooleanSupplier condition, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.condition = condition;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        switch (mode) {
            case 0:
                {
                    UpdatePrompter prompter = (UpdatePrompter) owner;
                    if (hasFocus) {
                        prompter.resume();
                    } else if (condition.getAsBoolean()) {
                        // When focus is lost and condition returns false, neither step runs and
                        // the prompt is left as it was.
                        prompter.setPaused(true);
                        prompter.dismissDialog(true);
                    }
                    return;
                }
            default:
                {
                    InAppUpdateController controller = (InAppUpdateController) owner;
                    if (hasFocus) {
                        controller.windowFocusFlag = true;
                        controller.showPendingDialog();
                    } else if (condition.getAsBoolean()) {
                        controller.windowFocusFlag = false;
                    }
                    return;
                }
        }
    }
}
