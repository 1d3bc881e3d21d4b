/*
 * Runs one of several jobs on a thread, chosen by kind. Kind 0 sends a forms request for an
 * AuditActionDialog off the main thread, then posts a kind 1 task carrying the result or error to
 * the UI thread. Kind 1 delivers it only while the dialog lives and the request token is still
 * current. Kind 2 runs a tool call for a ConversationPanel and posts either a completion or an
 * error message. Any other kind loads a saved remote config, fetches a new one when there is none
 * or it has expired, and reports to the span.
 */
package com.dw.communication;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One task type serves four kinds. The fields hold different things per constructor, so read each
 * case's casts before reusing a field. In kind 3, data holds the remote.RemoteConfigClient, target holds the span and
 * token holds the expiry in seconds.
 */
public final class RemoteConfigTask implements Runnable {
    // 0=dialog request in the background, 1=deliver that result on the UI thread,
    // 2=panel request in the background, 3=fetch the remote config.
    public final int kind;
    public final Object target;
    /**
     * In kinds 0 to 2, token is a request number that is checked against the dialog's guard or the
     * panel's requestLock, so results of superseded requests are dropped.
     */
    public final long token;
    public final Object data;
    public final Object payload;
    public final Object listener;

    /**
     * Builds the kind 1 delivery task from kind 0's outcome. When the call throws, error is set
     * and response is null.
     */
    public RemoteConfigTask(AuditActionDialog target, long token, Exception error,
                     JsonCallback4 callback, JSONObject response) {
        this.kind = 1; this.target = target; this.token = token;
        this.data = error; this.listener = callback; this.payload = response;
    }

    /**
     * Serves kinds 0 and 2. The kind argument is stored as given, and the casts in run must match
     * what is passed.
     */
    public RemoteConfigTask(Object target, long token, String path,
                     JSONObject body, Object callback, int kind) {
        this.kind = kind; this.target = target; this.token = token;
        this.data = path; this.payload = body; this.listener = callback;
    }

    /**
     * payload carries the current time that is compared against the saved config's age.
     */
    public RemoteConfigTask(remote.RemoteConfigClient target, Date now, long expirySeconds,
                     remote.FetchStats rc, e3.j_2 span) {
        this.kind = 3; this.data = target; this.payload = now;
        this.token = expirySeconds; this.listener = rc; this.target = span;
    }

    @Override public void run() {
        switch (kind) {
            case 0: {
                try {
                    AuditActionDialog d = (AuditActionDialog) target;
                    long tk = token;
                    String path = (String) data;
                    JSONObject body = (JSONObject) payload;
                    JsonCallback4 callback = (JsonCallback4) listener;
                    Activity a = d.activity;
                    // A stale token skips the network call and posts ActionStateTask to the UI
                    // thread instead.
                    if (!d.guard.isCurrent(tk)) {
                        a.runOnUiThread(new ActionStateTask(d, 0));
                        return;
                    }
                    // run the request off the main thread
                    Exception actionErr = null;
                    JSONObject result = null;
                    try {
                        result = ChatUtils.callFormsApi(d.matchText, path, body, new ConnectionPool(11));
                    } catch (Exception ex) { actionErr = ex; }
                    // The UI-thread task re-checks the token there, because a newer request can
                    // start while this call is running.
                    a.runOnUiThread(new RemoteConfigTask(d, tk, actionErr, callback, result));
                } catch (Exception e) {
                    // Any exception left over, such as a failed cast, escapes the worker thread as
                    // a RuntimeException.
                    throw new RuntimeException(e);
                }
                break;
            }
            case 1: {
                AuditActionDialog d = (AuditActionDialog) target;
                long tk = token;
                Exception asyncErr = (Exception) data;
                JsonCallback4 callback = (JsonCallback4) listener;
                JSONObject response = (JSONObject) payload;
                // deliver on the main thread only while the dialog is alive and the request is current
                if (!d.isAlive()) return;
                ConditionalGate guard = d.guard;
                // Holding the guard's lock makes the currency check and the clearing of ready one
                // step with respect to other threads that lock the same guard.
                synchronized (guard) {
                    if (!guard.isCurrent(tk)) return;
                    // ready marks a request in flight (AuditActionDialog sets it when sending).
                    guard.ready = false;
                }
                // Loading is turned off before the error or callback runs. An exception thrown by
                // the callback is shown through showError rather than propagated.
                d.setLoading(false);
                if (asyncErr != null) {
                    d.showError(asyncErr);
                } else {
                    try {
                        callback.accept(response);
                    } catch (Exception ex) { d.showError(ex); }
                }
                break;
            }
            case 2: {
                ConversationPanel cp = (ConversationPanel) target;
                long lock = token;
                String path = (String) data;
                JSONObject body = (JSONObject) payload;
                JsonCallback5 callback = (JsonCallback5) listener;
                Activity act = cp.activity;
                JSONObject result;
                try {
                    // Lock and activity checks run before the network call. A failing call posts
                    // an error to the UI thread and ends the request.
                    if (!cp.requestLock.isCurrent(lock)) return;
                    // An inactive panel posts DismissRunnable instead of calling the server, while
                    // a stale lock returns without touching the UI.
                    if (!cp.activeCheck.getAsBoolean()) {
                        act.runOnUiThread(new DismissRunnable(cp, 0));
                        return;
                    }
                    result = cp.server.runTool(path, body);
                } catch (Exception e) {
                    act.runOnUiThread(() -> {
                        // The error is shown only if requestLock.complete accepts this lock and
                        // the panel is still active.
                        if (cp.requestLock.complete(lock) && cp.isActive()) {
                            cp.showError(cp.appContext.activity.localize("The request could not be completed. Try again."));
                            cp.updateControls();
                        }
                    });
                    return;
                }
                try {
                    // A successful result is handed to TaskCompletionRunnable together with the
                    // lock, so it can run its own check on the UI thread.
                    act.runOnUiThread(new TaskCompletionRunnable(0, lock, cp, callback, result));
                } catch (Exception e) {
                    try {
                        // Ends the request so the panel's controls come back, and says it failed.
                        act.runOnUiThread(() -> {
                            if (cp.requestLock.complete(lock) && cp.isActive()) {
                                cp.showError(cp.appContext.activity.localize("The request could not be completed. Try again."));
                                cp.updateControls();
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            default: {
                remote.RemoteConfigClient nh = (remote.RemoteConfigClient) data;
                Date now = (Date) payload;
                long expirySeconds = token;
                remote.FetchStats twrap = (remote.FetchStats) listener;
                e3.j_2 span = (e3.j_2) target;
                try {
                    Pair<remote.RemoteConfig, Date> saved = null;
                    // A null read means there is no saved config, which leads straight to a fetch.
                    remote.StoredConfig cached = nh.store.read(twrap);
                    if (cached != null) {
                        JSONObject stored = cached.json;
                        try {
                            remote.RemoteConfig parsed = remote.RemoteConfigClient.parseConfig(stored);
                            nh.config = parsed;
                            // act2 brackets the assignment of the active config, and its stats are
                            // logged as an activation event.
                            remote.FetchStats act2 = new remote.FetchStats();
                            act2.start();
                            nh.active = nh.config;
                            act2.finish();
                            nh.logger.log(remote.RemoteEvent.REMOTE_CONFIG_ACTIVATE, act2);
                            twrap.loadedFromDisk = true;
                            saved = Pair.create(parsed, cached.savedAt);
                        } catch (JSONException e) {
                            ((remote.Support) twrap.errorSink).record(remote.ErrorCode.FILE_READ_RETURNED_MALFORMED_DATA);
                            Log.e("MLKit RemoteConfigRestC",
                                    "Saved remote config setting has invalid format: " + stored, e);
                        }
                    }
                    remote.RemoteConfig c;
                    if (saved != null) {
                        c = saved.first;
                        Date storedDate = saved.second;
                        // a saved config older than the allowed age is fetched again
                        if (now.after(new Date(storedDate.getTime()
                                + TimeUnit.SECONDS.toMillis(expirySeconds)))) {
                            Log.i("MLKit RemoteConfigRestC", "Saved remote config is past its expiration time.");
                            c = null;
                        }
                    } else {
                        c = null;
                    }
                    if (c == null) {
                        boolean idReady;
                        try {
                            Log.d("MLKit RemoteConfigRestC", "Getting installation id...");
                            // If the installation id cannot be set up, an error is recorded and no
                            // fetch is attempted, leaving c null.
                            nh.installations.ensureId();
                            idReady = true;
                        } catch (IOException e) {
                            twrap.recordError(remote.ErrorCode.UNKNOWN_ERROR);
                            Log.e("MLKit RemoteConfigRestC", "Initializing installation id failed", e);
                            idReady = false;
                        }
                        if (idReady) {
                            Log.d("MLKit RemoteConfigRestC", "Got installation id. Checking temporary token for expiry...");
                            String tok = nh.installations.token();
                            Log.d("MLKit RemoteConfigRestC", "Got valid temporary auth token. Fetching remote config...");
                            // After Retries.run returns true, call's result holds the parsed
                            // config and its response holds what is written to the store.
                            FileResult call = new FileResult(nh, tok, now, twrap, 9);
                            // When remote.Retries.run reports failure, RPC_EXPONENTIAL_BACKOFF_FAILED is
                            // recorded and c stays null.
                            if (remote.Retries.run(call)) {
                                c = (remote.RemoteConfig) call.result;
                                Log.d("MLKit RemoteConfigRestC", "writeAndSetFetchedConfig: " + c);
                                nh.store.write((remote.StoredConfig) call.response, twrap);
                                nh.config = c;
                            } else {
                                twrap.recordError(remote.ErrorCode.RPC_EXPONENTIAL_BACKOFF_FAILED);
                            }
                        }
                    }
                    if (c == null) {
                        Log.e("MLKit RemoteConfigRestC", "Remote config was null!");
                    } else {
                        Log.d("MLKit RemoteConfigRestC", "Got remote config.");
                    }
                    // span.b is called with null whether or not a config was obtained. span.a
                    // receives the exception only when one of the caught types escapes.
                    span.b(null);
                } catch (RuntimeException | InterruptedException | remote.RemoteConfigException ex) {
                    Log.e("MLKit RemoteConfigRestC", "Fetch failed", ex);
                    span.a(ex);
                } finally {
                    // The finally block closes and logs the fetch stats on every path, including
                    // failures.
                    twrap.finish();
                    nh.logger.log(remote.RemoteEvent.REMOTE_CONFIG_FETCH, twrap);
                }
                break;
            }
        }
    }
}
