/*
 * Runs a two-stage background job for a conversation. A mode 0 instance checks a gate callback
 * and, if it passes, starts a worker thread that runs a mode 1 instance built from the same
 * values. The mode 1 instance posts an "overview" work request for the conversation id with the
 * session token, wraps the JSON reply in a WorkSnapshot and hands it to the UI thread inside an
 * ActivityActionTask. On any exception it posts a DispatchRunnable2 carrying code 24 instead.
 */
package com.dw.communication;

import org.json.JSONObject;

import app.remote.BackendClient;

/**
 * Handles two steps of the authoring flow:
 * <ul>
 *   <li><b>Mode 0</b>: if the callback allows it, starts a mode 1 task on a
 *       new worker thread.</li>
 *   <li><b>Mode 1</b>: fetches the work overview and dispatches the result back
 *       to the UI thread.</li>
 * </ul>
 */
public final class AuthoringTask implements Runnable {
    /**
     * 0 means gate and spawn; any other value takes the fetch branch, since run switches only on 0
     * and default.
     */
    public final int mode;
    public final MainActivity activity;
    public final ActivityStateCheck callback;
    public final Session session;
    public final Conversation2 item;
    public final String text;
    public final BackendClient api;
    public final String extra;

    // Mode 0 constructor (starts the overview fetch).
    public AuthoringTask(
            MainActivity activity,
            ActivityStateCheck callback,
            Session session,
            Conversation2 item,
            String text,
            BackendClient api,
            String extra) {
        this.mode = 0;
        this.activity = activity;
        this.callback = callback;
        this.session = session;
        this.item = item;
        this.text = text;
        this.api = api;
        this.extra = extra;
    }

    // Mode 1 constructor (fetch authoring overview).
    public AuthoringTask(
            MainActivity activity,
            Session session,
            Conversation2 item,
            ActivityStateCheck callback,
            String text,
            BackendClient api,
            String extra) {
        // Both overloads take the same types, so only the order of session, item and callback
        // decides which one is called, and therefore the mode.
        this.mode = 1;
        this.activity = activity;
        this.session = session;
        this.item = item;
        this.callback = callback;
        this.text = text;
        this.api = api;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                // When the callback returns false, nothing happens and no thread is started.
                if (callback.getAsBoolean()) {
                    MainActivity activity = this.activity;
                    AuthoringTask task =
                            new AuthoringTask(
                                    activity,
                                    session,
                                    item,
                                    callback,
                                    text,
                                    api,
                                    extra);
                    // The thread is not kept, so nothing here can join or stop it later.
                    new Thread(task, "eagle-work-authoring").start();
                }
            }
            default -> {
                try {
                    JSONObject result =
                            CommunicatorUtils.postWorkRequest(
                                    session.sessionToken,
                                    "overview",
                                    WorkValidation.createConversationRequest(item.id));
                    WorkSnapshot snapshot =
                            new WorkSnapshot(item.id, session.objectId, result);
                    // Views may only be touched on the UI thread, so the snapshot is handed over
                    // through runOnUiThread rather than used here.
                    activity.runOnUiThread(
                            new ActivityActionTask(
                                    activity,
                                    callback,
                                    item,
                                    text,
                                    session,
                                    api,
                                    extra,
                                    snapshot));
                } catch (Exception error) {
                    // Any exception from building the request, the network call or the snapshot
                    // lands here, and the error task is posted in place of ActivityActionTask.
                    activity.runOnUiThread(
                            new DispatchRunnable2(
                                    activity,
                                    callback,
                                    24));
                }
            }
        }
    }
}
