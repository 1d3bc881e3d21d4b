// Stand-in for androidx.arch.core's ArchTaskExecutor (obfuscated g.b_2): one shared instance whose
// executor a runs work on the main thread.
package g;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class b_2 {
    public static volatile b_2 instance;

    public final Executor a;

    public b_2(Executor mainThread) {
        this.a = mainThread;
    }

    public static b_2 a() {
        if (instance == null) {
            synchronized (b_2.class) {
                if (instance == null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    instance = new b_2(handler::post);
                }
            }
        }
        return instance;
    }
}
