// Stand-in for androidx.lifecycle.LiveData (lifecycle-livedata is served only as an Android
// library): a value holder that hands each new value to its active observers, with the members
// that the files' dispatch code reads and writes.
package androidx.lifecycle;

public class LiveData {
    /** The value posted while none is pending. */
    public static final Object k = new Object();

    /** Guards the pending value f. */
    public final Object a = new Object();
    /** The observers, by callback. */
    public final h.f_2 b;
    /** The current value. */
    public Object e = k;
    /** A value posted from another thread, waiting for the main thread. */
    public volatile Object f = k;
    /** The version of the current value. */
    public int g = -1;
    /** Whether a dispatch is running. */
    public boolean h;
    /** Whether the running dispatch must start over. */
    public boolean i;

    public LiveData(h.f_2 observers) {
        this.b = observers;
    }

    /** Hands the current value to an active observer that has not had this version yet. */
    public final void a(v_2 observer) {
        if (!observer.b || observer.c >= g) {
            return;
        }
        observer.c = g;
        observer.a.accept(e);
    }
}
