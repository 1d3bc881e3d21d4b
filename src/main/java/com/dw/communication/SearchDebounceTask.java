/*
 * Debounces a search form. Kinds 0 and 1 cancel the pending search stored in
 * activity.inputController and schedule a new kind-2 task 800 ms later on mainHandler4. The kind-2
 * task copies the two fields into the FormState and runs the search, so only the last trigger
 * within 800 ms leads to a search.
 */
package com.dw.communication;

import android.os.Handler;
import android.widget.EditText;

import app.bridge.DialogHelper;

public final class SearchDebounceTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final FormState request;
    public final EditText titleField;
    public final EditText bodyField;

    public SearchDebounceTask(MainActivity activity, FormState request, EditText titleField, EditText bodyField, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.request = request;
        this.titleField = titleField;
        this.bodyField = bodyField;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                FormState request = this.request;
                EditText extra = this.titleField;
                EditText target = this.bodyField;
                boolean activityActive = MainActivity.previewsPaused;
                Handler mainHandler4 = activity.mainHandler4;
                // Kinds 0 and 1 run identical steps. If edits arrive at 0, 300 and 500 ms, each
                // one replaces the pending task, and one search runs at 1300 ms. The new task is
                // stored before it is posted, so the next trigger can remove it.
                SearchDebounceTask previous = activity.inputController;
                if (previous != null) {
                    mainHandler4.removeCallbacks(previous);
                }
                activity.inputController = new SearchDebounceTask(activity, request, extra, target, 2);
                mainHandler4.postDelayed(activity.inputController, 800L);
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                FormState request = this.request;
                EditText extra = this.titleField;
                EditText target = this.bodyField;
                boolean activityActive2 = MainActivity.previewsPaused;
                Handler mainHandler4 = activity.mainHandler4;
                SearchDebounceTask previous = activity.inputController;
                if (previous != null) {
                    mainHandler4.removeCallbacks(previous);
                }
                activity.inputController = new SearchDebounceTask(activity, request, extra, target, 2);
                mainHandler4.postDelayed(activity.inputController, 800L);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                FormState request = this.request;
                EditText extra = this.titleField;
                EditText target = this.bodyField;
                boolean activityActive3 = MainActivity.previewsPaused;
                // The title is trimmed and the body is read through DialogHelper.textOf only when
                // the delay ends, so the search uses the text present at that moment.
                request.title = extra.getText().toString().trim();
                request.body = DialogHelper.textOf(target);
                activity.runSearch(request);
            }
        }
    }
}
