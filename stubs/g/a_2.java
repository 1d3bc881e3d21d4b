// Stand-in for a small executor of the Android support code (obfuscated g.a_2): kind 1 runs each
// task at once on the calling thread; any other kind posts it to the main thread.
package g;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class a_2 implements Executor {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable task) {
        if (kind == 1) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
