/*
 * Reacts only in onTextChanged; the after and before callbacks and the private overloads are
 * empty. The mode decides how source and target are cast. Modes 0 and default pass the new text to
 * a Consumer, unless the ApprovalDialog is closed or the DialogPresenter is destroyed. Mode 1
 * enables a Button only when the first array element and the trimmed text are both non-empty. Mode
 * 2 reapplies the TemplatePicker filter while the progress bar is hidden.
 */
package com.dw.communication;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.function.Consumer;

public final class InputWatcher implements TextWatcher {
    public final int mode;
    public final Object source;
    public final Object target;

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Always mode 1. The array is read on each change, so a new value written into element 0
     * counts from the next keystroke on.
     */
    public InputWatcher(Button button, String[] strArr) {
        this.mode = 1;
        this.target = button;
        this.source = strArr;
    }

    /**
     * The objects passed in must match the casts for the given mode, or the first text change
     * throws ClassCastException.
     */
    public InputWatcher(Object obj, Object obj2, int i) {
        this.mode = i;
        this.source = obj;
        this.target = obj2;
    }


    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
            default:
                if (!((DialogPresenter) this.source).destroyed) {
                    ((Consumer) this.target).accept(charSequence.toString());
                }
                break;
            case 0:
                if (!((ApprovalDialog) this.source).closed) {
                    ((Consumer) this.target).accept(charSequence.toString());
                }
                break;
            case 1:
                boolean z = true;
                // Null text, blank text or an empty first element all disable the button.
                if (((String[]) this.source)[0].isEmpty() || charSequence == null || charSequence.toString().trim().isEmpty()) {
                    z = false;
                }
                ((Button) this.target).setEnabled(z);
                break;
            case 2:
                // 0 is View.VISIBLE, so the filter runs only while the bar is GONE or INVISIBLE.
                if (((ProgressBar) this.target).getVisibility() != 0) {
                    ((TemplatePicker) this.source).applyFilter();
                }
                break;
        }
    }

    private final void noOpChangeFour(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noOpChangeFour(Editable editable) {
    }

    private final void noOpChangeOne(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noOpChangeOne(Editable editable) {
    }

    private final void noOpChangeThree(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noOpChangeThree(Editable editable) {
    }

    private final void noOpChangeTwo(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noOpChangeTwo(Editable editable) {
    }
}
