/*
 * Runs one of several deferred actions, chosen by kind, using the untyped owner, first, second,
 * third and index fields that each case casts to the types it needs. Kind 0 forwards to
 * AppStore.speakWithClone. Kind 1 rebuilds a single question editor inside a container. Kind 2
 * replaces a type-picker dialog with a poll dialog. Any other kind hands a future's result to a
 * callback, but only if its request is still the current one. The first constructor fits kinds 1
 * and 2, and the second fits kind 0 and the future case.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.json.JSONException;

public final class ActivityTask2 implements Runnable {
    public final int kind;
    public final Object owner, first, second, third;
    public final int index;

    /**
     * Stores the view in first, the value in second, the FormState in third and the position in
     * index, which is the layout that cases 1 and 2 expect.
     */
    public ActivityTask2(MainActivity activity, KeyEvent.Callback view, Object value, int position, FormState current, int kind) {
        this.kind = kind; this.owner = activity; this.first = view; this.second = value; this.index = position; this.third = current;
    }

    /**
     * Stores position in index and the three objects in order, which is the layout that kind 0 and
     * the future-delivery case expect.
     */
    public ActivityTask2(AutoCloseable host, int position, Object first, Object second, Object third, int kind) {
        this.kind = kind; this.owner = host; this.index = position; this.first = first; this.second = second; this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((AppStore) owner).speakWithClone(index, (String) first, (String) second, (app.remote.BackendClient) third, false);
                break;
            }
            // Although it is listed before cases 1 and 2, Java matches labels by value, so this
            // branch runs only for kinds other than 0, 1 and 2.
            default: {
                LanguageDetector controller = (LanguageDetector) owner;
                int gen = index;
                Consumer onComplete = (Consumer) first;
                Future task = (app.concurrent.ObservableFuture) second;
                Runnable onError = (Runnable) third;
                // A result whose generation is no longer current is dropped, and neither callback
                // runs, so a stale response cannot reach onComplete.
                if (controller.isCurrentRequest(gen)) {
                    try {
                        // accept sits inside the try, so an exception thrown by the consumer also
                        // ends in onError, not only a failure of get.
                        onComplete.accept(task.get());
                    } catch (Exception | LinkageError e) {
                        onError.run();
                    }
                }
                break;
            }
            case 1: {
                MainActivity m = (MainActivity) owner;
                LinearLayout c = (LinearLayout) first;
                QuestionDraft changed = (QuestionDraft) second;
                int idx = index;
                FormState s = (FormState) third;
                c.removeAllViews();
                // The changed question is wrapped in a one-field FormState so that formToJson can
                // serialise it; element 0 of the parsed array is that question as a JSONObject.
                FormState st = new FormState();
                st.fields.add(changed);
                try {
                    // A negative idx means append: for example, idx -1 with 4 existing fields
                    // inserts at position 4. A JSONException is swallowed, which leaves the
                    // container empty.
                    m.addQuestion(c, JsonUtils.parseArray(MainActivity.formToJson(st).toString()).getJSONObject(0), (idx < 0) ? s.fields.size() : idx, null, true, new ArrayList<>(), true, null);
                } catch (JSONException ignored) {}
                break;
            }
            case 2: {
                MainActivity m = (MainActivity) owner;
                AlertDialog d = (AlertDialog) first;
                String[] types = (String[]) second;
                int i = index;
                FormState parent = (FormState) third;
                // The picker is dismissed before the template is built, and the template takes its
                // settings from parent before the poll dialog is shown.
                d.dismiss();
                FormState poll = m.buildPollTemplate(types[i]);
                MainActivity.copySettings(poll, parent);
                m.showPollDialog(poll);
                break;
            }
        }
    }
}
