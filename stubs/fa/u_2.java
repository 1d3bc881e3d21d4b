// Stand-in for an atomic reference (obfuscated fa.u_2; the library is not to be had here): d reads
// the value, e swaps it when it is still the expected one.
package fa;

import java.util.concurrent.atomic.AtomicReference;

public final class u_2 {
    private final AtomicReference<Object> value;

    public u_2(Object initial) {
        this.value = new AtomicReference<>(initial);
    }

    public Object d() {
        Object current = value.get();
        return current == ga.m_2.a ? null : current;
    }

    /** Sets update when the value is expected; null is passed as ga.m_2.a. */
    public boolean e(Object expected, Object update) {
        Object current = value.get();
        Object stored = current == null ? ga.m_2.a : current;
        if (stored != expected && !(stored.equals(expected))) {
            return false;
        }
        return value.compareAndSet(current, update);
    }
}
