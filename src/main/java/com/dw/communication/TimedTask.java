/*
 * Runnable with two uses chosen by mode. Mode 0 runs one tick of a DelayedScheduler and then
 * reschedules it. Any other mode writes an elapsed recording time into a ComponentProvider's text
 * view.
 */
package com.dw.communication;

import android.widget.TextView;

import util.StringFormatter;

import java.util.Locale;

public final class TimedTask implements Runnable {
    public final int mode;
    public final Object target;
    public final long token;

    public TimedTask(Object target, long token, int mode) {
        this.mode = mode;
        this.target = target;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                DelayedScheduler scheduler = (DelayedScheduler) this.target;
                long token = this.token;
                long delay = 0L;
                synchronized (scheduler) {
                    // The token must equal the scheduler's current generation, so a tick from an
                    // older generation, or one after close, is dropped. State changes happen under
                    // the scheduler lock, but owner.run() is called outside it.
                    if (scheduler.isClosed || token != scheduler.generation) return;
                    scheduler.pending = null;
                    scheduler.isRunning = true;
                    scheduler.isPaused = false;
                }
                try {
                    scheduler.owner.run();
                } finally {
                    // The finally block reschedules even when owner.run() throws. If isPaused
                    // became true during the run, delay stays 0 and schedule(0) is called;
                    // otherwise the delay comes from the callback.
                    synchronized (scheduler) {
                        scheduler.isRunning = false;
                        if (!scheduler.isClosed) {
                            if (!scheduler.isPaused) delay = scheduler.callback.getAsLong();
                            scheduler.schedule(delay);
                        }
                    }
                }
                return;
            }
            default: {
                ComponentProvider provider = (ComponentProvider) this.target;
                Object[] args = new Object[1];
                long elapsed = this.token;
                TextView label = (TextView) provider.textView;
                StringBuilder builder = new StringBuilder();
                StringFormatter.appendLocalized((MainActivity) provider.activity, "Recording", builder, "  ");
                // Here the token holds elapsed milliseconds. For example, 1500 shows as "1.5 s",
                // with a dot in every locale.
                args[0] = elapsed / 1000.0F;
                label.setText(builder.append(String.format(Locale.US, "%.1f s", args)).toString());
                return;
            }
        }
    }
}
