/*
 * Delivers one boolean to a target chosen by kind: kind 0 passes it to every non-null Consumer in
 * a list, kind 1 sets the spoken-translation flag on a CallService, kinds 2 and 3 hand it to a
 * method reached through a field of the target, and any other kind updates a PagedFeedState and
 * manages its delayed callback. Kind, target and value are fixed when the runnable is built and
 * read when it runs.
 */
package com.dw.communication;

import android.os.Handler;

import java.util.List;
import java.util.function.Consumer;

public final class BooleanDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean value;

    public BooleanDispatchRunnable(int kind, Object target, boolean value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                for (Consumer consumer : (List<Consumer>) target) {
                    if (consumer != null) {
                        consumer.accept(value);
                    }
                }
            }
            case 1 -> ((CallService) target).setSpokenTranslation(value);
            case 2 -> ((p6.f_2) target).c.g(value);
            case 3 -> ((r5.a_2) target).a.g(value);
            default -> {
                PagedFeedState state = (PagedFeedState) ((f1.d_2) target).b;
                // Once loaded, every pending callback on this handler is dropped. callback is
                // rescheduled 300,000 ms (five minutes) later only while more pages remain.
                state.hasMore = value;
                // hasMore is stored even before loading, but the handler is only touched once the
                // state is loaded.
                if (state.loaded) {
                    Handler mainHandler = state.handler;
                    mainHandler.removeCallbacksAndMessages(null);
                    if (state.hasMore) {
                        mainHandler.postDelayed(state.callback, 300_000L);
                    }
                }
            }
        }
    }
}
