/*
 * Serves two roles, picked by the constructor used. Built with a t3.f_2, a schedules a task after
 * delay through that owner's i: a Runnable when action is 1, and a Callable for any other value.
 * Built with a ComponentProvider, b increments the attempt count of the given events, then reports
 * per transport and deletes the events that have reached 16 attempts, and finally passes h() plus
 * delay to store.g.
 */
package com.dw.communication;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RetryEventsJob implements t3.g_2, x1.b_2 {
    public final int action;
    public final Object owner;
    public final Object items;
    /**
     * owner, items and timeUnit are untyped so both constructors can share them: an executor, a
     * task and a TimeUnit for a, or a provider, an event list and a p1.j_2 for b.
     */
    public final Object timeUnit;
    public final long delay;

    public RetryEventsJob(int action, long delay, Object owner, Object items, Object timeUnit) {
        this.action = action;
        this.owner = owner;
        this.items = items;
        this.timeUnit = timeUnit;
        this.delay = delay;
    }

    public RetryEventsJob(t3.f_2 executor, Object task, long delay, TimeUnit unit, int action) {
        this.action = action;
        this.owner = executor;
        this.items = task;
        this.delay = delay;
        this.timeUnit = unit;
    }

    @Override
    public ScheduledFuture a(q.d_2 completer) {
        t3.f_2 executor = (t3.f_2) this.owner;

        if (action == 1) {
            Runnable task = (Runnable) this.items;
            TimeUnit unit = (TimeUnit) this.timeUnit;
            return executor.i.schedule(new t3.d_2(executor, task, completer, 1), delay, unit);
        } else {
            Callable callable = (Callable) this.items;
            TimeUnit timeUnit = (TimeUnit) this.timeUnit;
            return executor.i.schedule(new t3.e_2(executor, callable, completer, 0), delay, timeUnit);
        }
    }

    @Override
    public Object b() {
        ComponentProvider provider = (ComponentProvider) this.owner;
        Iterable events = (Iterable) this.items;
        p1.j_2 backoff = (p1.j_2) this.timeUnit;

        w1.i_2 store = (w1.i_2) (w1.d_2) provider.recordButton;

        // With no events the database is left untouched, but the next time is still passed to
        // store.g.
        if (events.iterator().hasNext()) {
            String sql = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + w1.i_2.J(events);
            SQLiteDatabase db = store.a();
            db.beginTransaction();
            try {
                SQLiteStatement stmt = db.compileStatement(sql);
                stmt.execute();

                // Runs after the increment in the same transaction, so events that have just
                // reached 16 are counted; the DELETE below uses the same condition, so exactly the
                // counted rows are removed.
                Cursor cursor = db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null);
                try {
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        String transport = cursor.getString(1);
                        store.p(count, s1.c.MAX_RETRIES_REACHED, transport);
                    }
                } finally {
                    cursor.close();
                }

                db.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                db.setTransactionSuccessful();
            } finally {
                // If any step throws, endTransaction without setTransactionSuccessful rolls back
                // the increment, the reports and the delete together.
                db.endTransaction();
            }
        }

        long nextTime = ((y1.a_2) provider.language).h() + delay;
        store.g(new w1.f_2(nextTime, backoff));
        return null;
    }
}
