/*
 * Delivers a finished background result, guarded by an epoch so that results of superseded
 * requests are dropped. Phase 0 serves ConversationPanel: it hands the JSON to the callback only
 * if the panel is active and its request lock accepts the epoch, shows any callback exception as
 * an error, and then refreshes the controls. Any other phase serves UpdatePrompter: it cancels the
 * timeout and the pending check, clears the request fields, and passes the download result to the
 * consumer.
 */
package com.dw.communication;

import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class TaskCompletionRunnable implements Runnable {
    public final int phase;
    public final Object target;
    public final long epoch;
    public final Object consumer;
    public final Object value;

    public TaskCompletionRunnable(int phase, long epoch, Object target, Object consumer, Object value) {
        this.phase = phase;
        this.target = target;
        this.epoch = epoch;
        this.consumer = consumer;
        this.value = value;
    }

    @Override
    public final void run() {
        int phase = this.phase;
        long epoch = this.epoch;
        Object target = this.target;
        Object handler = this.consumer;
        Object result = this.value;
        switch (phase) {
            case 0:
                ConversationPanel dialogController = (ConversationPanel) target;
                JsonCallback5 jsonCallback5 = (JsonCallback5) handler;
                JSONObject jSONObject = (JSONObject) result;
                // complete(epoch) is evaluated only for an active panel, and the controls are
                // updated whether or not the callback threw.
                if (dialogController.isActive() && dialogController.requestLock.complete(epoch)) {
                    try {
                        jsonCallback5.onResult(jSONObject);
                    } catch (Exception exc) {
                        dialogController.showError(exc.getMessage());
                    }
                    dialogController.updateControls();
                    return;
                }
                return;
            default:
                UpdatePrompter downloadScreen = (UpdatePrompter) target;
                Consumer consumer = (Consumer) handler;
                DownloadResult downloadResult = (DownloadResult) result;
                if (epoch != downloadScreen.generation || downloadScreen.activity == null) {
                    return;
                }
                Future<?> future = downloadScreen.timeout;
                if (future != null) {
                    // The timeout is cancelled without interrupting, while the pending check below
                    // is interrupted if it is running, as set by Future.cancel's flag.
                    future.cancel(false);
                }
                Future<?> future2 = downloadScreen.pendingCheck;
                if (future2 != null) {
                    future2.cancel(true);
                }
                downloadScreen.request = null;
                downloadScreen.pendingCheck = null;
                downloadScreen.timeout = null;
                consumer.accept(downloadResult);
                return;
        }
    }
}
