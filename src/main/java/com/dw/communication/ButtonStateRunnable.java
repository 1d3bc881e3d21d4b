/*
 * Holds a ContactActionResult, a text field, a status label and four buttons so they can be handed
 * to MainActivity.applyFormState later, on whatever thread runs this Runnable. The only difference
 * between modes is the final boolean passed to that call: true for mode 0 and false for any other
 * mode. The widgets are passed in the same order they were given to the constructor, so callers
 * must keep the argument order that applyFormState expects.
 */
package com.dw.communication;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import contacts.ContactActionResult;

public final class ButtonStateRunnable implements Runnable {
    /**
     * Only 0 is tested; every other value, negative ones included, takes the false branch.
     */
    public final int mode;
    public final MainActivity activity;
    public final ContactActionResult state;
    public final EditText input;
    public final TextView statusView;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;

    /**
     * The mode comes last here, unlike in this package's other mode-driven Runnables, so swapping
     * button arguments is not caught by the compiler.
     */
    public ButtonStateRunnable(MainActivity mainActivity, ContactActionResult contactActionResult, EditText editText, TextView textView, Button button, Button button2, Button button3, Button button4, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.state = contactActionResult;
        this.input = editText;
        this.statusView = textView;
        this.firstButton = button;
        this.secondButton = button2;
        this.thirdButton = button3;
        this.fourthButton = button4;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        ContactActionResult contactActionResult = this.state;
        EditText editText = this.input;
        TextView textView = this.statusView;
        Button button = this.firstButton;
        Button button2 = this.secondButton;
        Button button3 = this.thirdButton;
        Button button4 = this.fourthButton;
        // The two branches differ only in the final argument, true here and false below.
        if (mode == 0) {
            boolean paused = MainActivity.previewsPaused;
            mainActivity.applyFormState(contactActionResult, editText, textView, button, button2, button3, button4, true);
            return;
        }
        boolean paused = MainActivity.previewsPaused;
        mainActivity.applyFormState(contactActionResult, editText, textView, button, button2, button3, button4, false);
    }
}
