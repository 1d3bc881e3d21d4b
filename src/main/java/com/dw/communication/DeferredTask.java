/*
 * Runs one of two deferred jobs chosen by kind. Kind 0 performs a people search for a dialog and
 * hands the result back through runOnUiThread. Any other kind adds the text of an input box to a
 * capped list.
 */
package com.dw.communication;

import android.widget.EditText;

import java.util.List;
import java.util.function.Consumer;

import app.async.CallTask;
import util.StringFormatter;
import app.constraints.TaskRunnable;

import org.json.JSONObject;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object input;
    public final Object extra;
    /**
     * Kind 0 uses this as a request token passed along with the result; the other kind uses it as
     * the list's size cap.
     */
    public final int limit;
    public final Object callback;

    public DeferredTask(Object owner, Object input, Object extra, int limit, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
        this.extra = extra;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PeopleSearchDialog dialog = (PeopleSearchDialog) owner;
                String query = (String) input;
                JSONObject form = (JSONObject) extra;
                int requestToken = limit;
                Consumer<CallTask> resultHandler = (Consumer) callback;
                // A dismissed or inactive dialog skips the search and only posts ScreenTask kind
                // 1.
                if (dialog.dismissed || !dialog.isActive.getAsBoolean()) {
                    dialog.activity.runOnUiThread(new ScreenTask(dialog, 1));
                } else {
                    CallTask result;
                    try {
                        result = dialog.host.discover(query, form);
                    } catch (RuntimeException e) {
                        result = new CallTask(false, null, null, "Discovery is unavailable.", 3);
                    }
                    dialog.activity.runOnUiThread(new DispatchTask(dialog, requestToken, result, resultHandler, 1));
                }
                break;
            }
            default: {
                ProfessionalNetworkView editor = (ProfessionalNetworkView) owner;
                EditText input = (EditText) this.input;
                List items = (List) extra;
                int limit = this.limit;
                TaskRunnable callback = (TaskRunnable) this.callback;
                String value = StringFormatter.textOf(input);
                if (!value.isEmpty()) {
                    // At the cap, the text stays in the box with an error; for example, a limit of
                    // 5 with 5 items blocks a sixth.
                    if (items.size() >= limit) {
                        input.setError(editor.translate("Remove an item before adding another."));
                    } else {
                        // A duplicate is not added again, yet the box is still cleared and the
                        // callback still runs.
                        if (!items.contains(value)) {
                            items.add(value);
                        }
                        input.setText("");
                        callback.run();
                    }
                }
                break;
            }
        }
    }
}
