/*
 * Redraws a quiz dialog for the step held in quizState. In quizState, first is the question count,
 * last is the current question index, and isSingle() marks the review page. The runnable sets the
 * counter, progress bar, visible option page, navigation bar and button states, then posts a
 * DispatchRunnable to the scroll view. It does nothing unless MainActivity.isComplete(owner)
 * holds.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import chat.ChatKey;
import util.StringFormatter;

public final class QuizStepUpdater implements Runnable {

    public final MainActivity activity;
    public final LinearLayout contentView;
    public final ChatKey owner;
    public final String finishLabel;
    public final Button nextButton;
    public final LinearLayout navBar;
    public final TextView counterLabel;
    public final ArrayList optionViews;
    public final ItemRange quizState;
    public final Button prevButton;
    public final AlertDialog dialog;
    public final ProgressBar progressBar;
    public final ScrollView scrollView;

    public QuizStepUpdater(MainActivity activity, ChatKey owner, LinearLayout contentView, TextView counterLabel, ItemRange quizState, ProgressBar progressBar, ArrayList optionViews, LinearLayout navBar, Button nextButton, String finishLabel, Button prevButton, ScrollView scrollView, AlertDialog dialog) {
        this.activity = activity;
        this.owner = owner;
        this.contentView = contentView;
        this.counterLabel = counterLabel;
        this.quizState = quizState;
        this.progressBar = progressBar;
        this.optionViews = optionViews;
        this.navBar = navBar;
        this.nextButton = nextButton;
        this.finishLabel = finishLabel;
        this.prevButton = prevButton;
        this.scrollView = scrollView;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (!MainActivity.isComplete(owner)) {
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        ItemRange quiz = quizState;
        boolean review = quiz.isSingle();
        int total = quiz.first;
        String question;
        // On a question page the counter reads "Question 3 / 5" when last is 2 and first is 5. The
        // review page shows a localized title instead.
        if (review) {
            question = activity.localize("Review your answers");
        } else {
            StringBuilder builder = new StringBuilder();
            StringFormatter.appendLocalized(activity, "Question", builder, " ");
            question = builder.append(quiz.last + 1).append(" / ").append(total).toString();
        }
        counterLabel.setText(question);
        progressBar.setMax(total);
        // Progress is full in review and otherwise counts the current question, so the bar reads 5
        // of 5 on the last of five questions.
        progressBar.setProgress(quiz.isSingle() ? total : quiz.last + 1);
        // Only the current page is visible, and none in review. optionViews must hold ViewBindingHolder
        // items.
        for (int i = 0; i < optionViews.size(); i++) {
            ((ViewBindingHolder) optionViews
                    .get(i))
                    .container
                    .setVisibility(!quiz.isSingle() && i == quiz.last ? View.VISIBLE : View.GONE);
        }
        // The navigation bar is shown only on the review page.
        navBar.setVisibility(quiz.isSingle() ? View.VISIBLE : View.GONE);
        // The next button reads the finish label in review, Review on the last question (last
        // equals first minus 1), and Next before that.
        nextButton.setText(
                activity.localize(
                        quiz.isSingle()
                                ? finishLabel
                                : quiz.last == total - 1 ? "Review" : "Next"));
        // Back is enabled whenever last is above 0, the review page included.
        prevButton.setEnabled(quiz.last > 0);
        // Posted rather than run directly, so it runs after this update has finished on the UI
        // thread.
        scrollView.post(new DispatchRunnable(dialog, scrollView, 20));
    }
}
