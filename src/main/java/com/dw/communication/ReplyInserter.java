package com.dw.communication;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * Puts a Jatayu AI reply into the chat's message box (showAiSheet's "Use this reply"). The box's
 * text is replaced, the cursor goes to the end and the box takes focus; the status line under the
 * chat then says the reply is ready to send (localized through operator). Blank replies and a
 * finishing activity are ignored. Kind 0 is the only kind.
 */
public final class ReplyInserter implements Consumer<String> {
    public final EditText input;
    public final TextView statusView;
    public final UnaryOperator operator;
    public final Activity activity;
    public final int kind;

    public ReplyInserter(EditText input, TextView statusView, UnaryOperator operator, Activity activity, int kind) {
        this.input = input;
        this.statusView = statusView;
        this.operator = operator;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(String reply) {
        String text = reply == null ? "" : reply.trim();
        if (text.isEmpty() || activity.isFinishing() || activity.isDestroyed() || input == null) {
            return;
        }
        input.setText(text);
        input.setSelection(input.getText().length());
        input.requestFocus();
        if (statusView != null) {
            statusView.setText((String) operator.apply("Reply added. Review it, then send."));
        }
    }
}
