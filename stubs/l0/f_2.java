// Stand-in for Room's invalidation tracker (obfuscated l0.f_2; Room is not to be had here): the
// database it watches (a), whether a refresh is pending (e), the statement that clears the
// modification log (g, set when the tracker is set up) and its observers (i), as TaskRunner's
// refresh reads them.
package l0;

import android.database.Cursor;

import com.dw.communication.PrefixedLogger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class f_2 {
    public final Database a;
    public final AtomicBoolean e = new AtomicBoolean(false);
    public q0.i_2 g;
    public final h.f_2 i = new h.f_2();

    public f_2(Database database) {
        this.a = database;
    }

    /** Whether the tracker can run: its database is open and it has been set up. */
    public boolean a() {
        return a.isOpen() && g != null;
    }

    /** The database a tracker watches: its lock (h), its open helper (h()) and its queries (m). */
    public abstract static class Database {
        public final ReentrantReadWriteLock h = new ReentrantReadWriteLock();

        public abstract boolean isOpen();

        public abstract Helper h();

        public abstract Cursor m(PrefixedLogger query);
    }

    /** Opens the writable database (F). */
    public interface Helper {
        q0.c F();
    }
}
