package com.dw.communication;

import android.app.Activity;

import java.util.ArrayList;
import java.util.function.UnaryOperator;

/**
 * What the Jatayu AI sheet was opened with: the chat, its recent messages, the planned reply
 * language, the on-device model status code (see ChatUtils.aiStatusFor) and the function that
 * localizes the sheet's text.
 */
public final class JatayuSheetState {
    public final Activity activity;
    public final Conversation2 conversation;
    public final ArrayList messages;
    public final LabeledValue languagePlan;
    public final int status;
    public final UnaryOperator operator;

    public JatayuSheetState(Activity activity, Conversation2 conversation, ArrayList messages, LabeledValue languagePlan,
            int status, UnaryOperator operator) {
        this.activity = activity;
        this.conversation = conversation;
        this.messages = messages;
        this.languagePlan = languagePlan;
        this.status = status;
        this.operator = operator;
    }
}
