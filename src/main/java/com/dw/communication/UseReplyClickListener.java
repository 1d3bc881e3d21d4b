package com.dw.communication;

import android.view.View;
import android.widget.TextView;

import java.util.function.UnaryOperator;

/**
 * "Use this reply" in the Jatayu AI sheet: the draft shown in the sheet (resultHolder[0]) goes to
 * the chat's message box through the inserter. Kind 1 is the only kind.
 */
public final class UseReplyClickListener implements View.OnClickListener {
    public final String[] resultHolder;
    public final TextView statusView;
    public final UnaryOperator operator;
    public final ReplyInserter inserter;
    public final int kind;

    public UseReplyClickListener(String[] resultHolder, TextView statusView, UnaryOperator operator, ReplyInserter inserter, int kind) {
        this.resultHolder = resultHolder;
        this.statusView = statusView;
        this.operator = operator;
        this.inserter = inserter;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        inserter.accept(resultHolder[0]);
    }
}
