package androidx.lifecycle;

import java.util.function.Consumer;

/**
 * An observer of a LiveData: a, the callback; b, whether it is active; c, the version of the last
 * value it received.
 */
public class v_2 {
    public final Consumer a;
    public boolean b;
    public int c = -1;

    public v_2(Consumer observer) {
        this.a = observer;
    }
}
