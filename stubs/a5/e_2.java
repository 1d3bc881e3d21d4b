// Stand-in for ML Kit's remote model manager (obfuscated a5.e_2): finds the model manager for a
// kind of model in a and asks it. Only translate models (l5.b_2) have one, the c5.d_2 stand-in.
package a5;

import java.util.HashMap;

import e3.q_2;

public final class e_2 {
    public final HashMap a = new HashMap();

    public e_2() {
        a.put(l5.b_2.class, new e4.a_2(c5.d_2::new));
    }

    /** Whether the model is downloaded on this device. */
    public q_2 a(l5.b_2 model) {
        e4.a_2 provider = (e4.a_2) a.get(l5.b_2.class);
        return ((c5.d_2) provider.get()).b(model);
    }
}
