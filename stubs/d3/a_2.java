// Stand-in for Play services' wake lock (obfuscated d3.a_2; Play services are not to be had here):
// a partial wake lock with its lock object (a), tag (j) and hold count (c_2), as the forced release
// on timeout (TaskRunner kind 20) reads them.
package d3;

import android.content.Context;
import android.os.PowerManager;

public final class a_2 {
    public final Object a = new Object();
    public final String j;
    public int c_2;
    private final PowerManager.WakeLock wakeLock;

    public a_2(Context context, String tag) {
        this.j = tag;
        this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        this.wakeLock.setReferenceCounted(false);
    }

    /** Whether the lock is held. */
    public boolean b() {
        synchronized (a) {
            return c_2 > 0;
        }
    }

    /** Drops the holds recorded by reason; this stand-in keeps only the count, so there are none. */
    public void d() {
    }

    /** Releases one hold; the last one releases the wake lock. */
    public void e() {
        synchronized (a) {
            if (c_2 > 0 && --c_2 == 0 && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
