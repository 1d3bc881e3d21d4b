package com.dw.communication;

import android.widget.EditText;

import java.util.ArrayList;

/**
 * Filters {@code list} by the current text of {@code input}; both modes do the same.
 */
public final class InputSubmitRunnable implements Runnable {
    /**
     * Both modes run the same filter, and the activity argument is not kept. The input text is
     * read when run() executes, not at construction.
     */
    public final int mode;
    public final ArrayList list;
    public final EditText input;

    public InputSubmitRunnable(
            MainActivity activity, ArrayList list, EditText input, int mode) {
        this.mode = mode;
        this.list = list;
        this.input = input;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> MainActivity.filterRows(input.getText().toString(), list);
            default -> MainActivity.filterRows(input.getText().toString(), list);
        }
    }
}
