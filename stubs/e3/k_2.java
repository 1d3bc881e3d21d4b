// Stand-in for the Play services task executors (obfuscated e3.k_2): a runs listeners on the main
// thread.
package e3;

import java.util.concurrent.Executor;

public final class k_2 {
    public static final Executor a = app.async.MainThreadExecutor.INSTANCE;

    private k_2() {
    }
}
