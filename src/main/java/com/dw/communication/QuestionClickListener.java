/*
 * Handles a click on one answer button of a quiz question. When the question is complete and the
 * button is enabled, it stores the button's index as the selection and runs the step updater.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Button;

public final class QuestionClickListener implements View.OnClickListener {

    public final chat.ChatKey question;
    public final QuizStepUpdater onSelected;
    public final ItemRange questionState;
    public final Button button;
    public final int index;

    public QuestionClickListener(MainActivity mainActivity, chat.ChatKey questionKey, Button button, ItemRange state, int index, QuizStepUpdater callback) {
        this.question = questionKey;
        this.button = button;
        this.questionState = state;
        this.index = index;
        this.onSelected = callback;
    }

    @Override
    public void onClick(View view) {
        if (!MainActivity.isComplete(question) || !button.isEnabled())
        {
            return;
        }
        ItemRange state = questionState;
        int i = index;
        // The index must lie between 0 and state.first minus one. With first at 4, index 3 is
        // stored in last, and index 4 throws.
        if (i >= 0 && i < state.first) {
            state.last = i;
            onSelected.run();
        } else {
            throw new IllegalArgumentException("Invalid question.");
        }
    }
}
