// Stand-in for ML Kit's smart reply request (obfuscated k5.a_2): asks the model (a) for replies to
// the messages (b).
package k5;

import java.util.List;
import java.util.concurrent.Callable;

public final class a_2 implements Callable {
    public final b5.k_2 a;
    public final List b;
    public final int kind;

    public a_2(b5.k_2 model, List messages, int kind) {
        this.a = model;
        this.b = messages;
        this.kind = kind;
    }

    @Override
    public Object call() {
        return ((f_2) a).a(b);
    }
}
