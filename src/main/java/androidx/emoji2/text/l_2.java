package androidx.emoji2.text;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The app-wide emoji support: a, the lock over the registered init callbacks b. No emoji font can
 * be loaded here, so the load state b() is always "failed" and text keeps the system emoji.
 */
public final class l_2 {
    public static final int LOAD_STATE_FAILED = 2;

    private static final l_2 INSTANCE = new l_2();

    public final ReentrantReadWriteLock a = new ReentrantReadWriteLock();
    public final Set b = new HashSet();

    private l_2() {
    }

    public static l_2 a() {
        return INSTANCE;
    }

    public int b() {
        return LOAD_STATE_FAILED;
    }
}
