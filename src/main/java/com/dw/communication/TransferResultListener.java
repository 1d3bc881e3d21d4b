/*
 * Filters asset pack state events for one account, forwards each event as JSON text to a consumer,
 * and reports the outcome through shared references and a latch. The waiting side reads resultRef
 * or errorRef once doneLatch is released: success stores the configured email, while failure
 * statuses or any thrown exception store an error.
 */
package com.dw.communication;

import com.google.android.play.core.assetpacks.bs;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import listeners.StateUpdateListener;
import org.json.JSONObject;

/**
 * Relays asset pack state changes to the waiting caller.
 */
public final class TransferResultListener implements StateUpdateListener {
    public final AssetPackLoader owner;
    public final Consumer callback;
    public final AtomicReference resultRef;
    public final CountDownLatch doneLatch;
    public final AtomicReference errorRef;

    public TransferResultListener(
            AssetPackLoader owner,
            Consumer callback,
            AtomicReference resultRef,
            CountDownLatch doneLatch,
            AtomicReference errorRef
    ) {
        this.owner = owner;
        this.callback = callback;
        this.resultRef = resultRef;
        this.doneLatch = doneLatch;
        this.errorRef = errorRef;
    }

    @Override
    public final void onEvent(Object state) {
        AssetPackLoader packLoader = this.owner;
        Consumer statusConsumer = this.callback;
        AtomicReference result = this.resultRef;
        CountDownLatch started = this.doneLatch;
        AtomicReference error = this.errorRef;
        bs event = (bs) state;
        // Events are dropped while the loader is marked in progress, or when the event's a field
        // differs from the configured accountId.
        if (packLoader.inProgress) return;
        if (!((String) packLoader.config.accountId).equals(event.a)) return;
        int status = event.b;
        // Statuses 9 and 7 post a task to the UI thread but still go on to be forwarded below.
        if (status == 9 || status == 7) {
            packLoader.activity.runOnUiThread(new ServiceTaskRunnable(packLoader, 7));
        }
        try {
            JSONObject jsonObject = packLoader.packStateToJson(event);
            statusConsumer.accept(jsonObject.toString());
            status = event.b;
            if (status == 4) {
                result.set((String) packLoader.config.email);
                // onTick is optional; when it is set, it runs before the latch is released, so the
                // waiter sees its effects.
                Runnable completion = (Runnable) packLoader.config.onTick;
                if (completion != null) {
                    completion.run();
                }
                started.countDown();
                return;
            }
            // Any status other than 4, 5 or 6 leaves the latch alone, so the caller keeps waiting
            // for a later event.
            if (status == 5 || status == 6) {
                // The error message is the JSON status text, or FAILED when that is absent.
                error.set(new IOException(jsonObject.optString("status", "FAILED")));
                started.countDown();
            }
        } catch (Exception exc) {
            error.set(exc);
            started.countDown();
        }
    }
}
