// Stand-in for ML Kit's component provider (obfuscated e4.a_2): hands out the one instance of a
// component, made on first use.
package e4;

import java.util.function.Supplier;

public final class a_2 {
    public final Supplier<Object> factory;
    public Object instance;

    public a_2(Supplier<Object> factory) {
        this.factory = factory;
    }

    public synchronized Object get() {
        if (instance == null) {
            instance = factory.get();
        }
        return instance;
    }
}
