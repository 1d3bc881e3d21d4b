// Stand-in for Firebase Messaging's binding to the messaging service (obfuscated k4.k_2). There is
// no Firebase messaging service here: the binding task ends failed.
package k4;

import android.content.Context;
import android.content.Intent;

public final class k_2 {
    private k_2() {
    }

    /** Binds to the messaging service to hand over the intent: not available. */
    public static e3.q_2 a(Context context, Intent intent, boolean highPriority) {
        e3.q_2 task = new e3.q_2();
        task.setException(new IllegalStateException("The Firebase messaging service is not available."));
        return task;
    }
}
