/*
 * Scrollable reminder dialog for one conversation. load clears the list, shows a loading line and
 * hands the command and parameters to an AttachmentPreparer on a worker thread. performAction
 * turns a reminder and an action name into such a command. addMessage and addAction append rows to
 * listLayout. Nothing loads unless the dialog is showing and enabled reports true.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import org.json.JSONObject;

public final class ReminderDialog {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final ConversationToolRunner api;
    public final String conversationId;
    public final MainActivityCondition enabled;
    public final MainActivityTask4 store;
    public final MainActivityCallbacks callback;
    public final LinearLayout listLayout;
    /**
     * Set by load and never cleared in this class. While it is true, every load call returns at
     * once.
     */
    public boolean loading;

    public ReminderDialog(MainActivity activity, String conversationId,
            ConversationToolRunner api, MainActivityCondition enabled,
            MainActivityTask4 store, MainActivityCallbacks callback) {
        this.activity = activity;
        this.conversationId = conversationId;
        this.api = api;
        this.enabled = enabled;
        this.store = store;
        this.callback = callback;
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // 18 dp of padding, which is 36 pixels at density 2.
        int pad = Math.round(activity.getResources()
                .getDisplayMetrics().density * 18);
        listLayout.setPadding(pad, 0, pad, pad);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(listLayout);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Reminders")
                .setView(scrollView)
                .setNegativeButton("Close", null)
                .create();
    }

    /**
     * Formats an ISO-8601 instant in the device zone with a medium date and short time. Any parse
     * or format failure, including a null value, returns an empty string.
     */
    public static String formatInstant(String value) {
        try {
            Instant instant = Instant.parse(value);
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(
                    FormatStyle.MEDIUM, FormatStyle.SHORT)
                    .withZone(ZoneId.systemDefault());
            return formatter.format(instant);
        } catch (Exception ignored) {
            return "";
        }
    }

    public final void addAction(String label, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(listener);
        listLayout.addView(button);
    }

    public final void performAction(String action, JSONObject reminder) {
        try {
            // Both id and revision are required; if either is missing, the action is dropped and
            // the list is reloaded instead.
            JSONObject payload = new JSONObject()
                    .put("id", reminder.getString("id"))
                    .put("revision", reminder.getInt("revision"));
            if (action.equals("snooze")) {
                // Snooze sets the due time to one hour (3600 seconds) from now.
                payload.put("dueAt", Instant.now().plusSeconds(3600).toString());
            }
            load(action, payload);
        } catch (Exception ignored) {
            load("list", new JSONObject());
        }
    }

    public final void load(String command, JSONObject params) {
        String currentConversationId = conversationId;
        // Calls made while loading, while the dialog is hidden, or while enabled is false are
        // dropped without feedback.
        if (loading || !dialog.isShowing() || !enabled.getAsBoolean()) {
            return;
        }
        try {
            // params is changed in place. conversationId is added only when it is non-empty, and a
            // JSON failure cancels the load before any state changes.
            if (!currentConversationId.isEmpty()) {
                params.put("conversationId", currentConversationId);
            }
        } catch (Exception ignored) {
            return;
        }
        loading = true;
        // Old rows are removed before the worker starts, so the list shows only the loading line
        // until it is refilled.
        listLayout.removeAllViews();
        addMessage("Loading…");
        Thread worker = new Thread(new AttachmentPreparer(this,
                command, params, 1), "eagle-reminders-ui");
        worker.start();
    }

    public final TextView addMessage(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(15);
        listLayout.addView(view);
        return view;
    }
}
