package reflection;

import java.lang.reflect.Method;

/** Throwable.addSuppressed looked up by reflection; null where the platform lacks it. */
public final class SuppressedMethod {

    public static final Method method;

    static {
        Method found = null;
        try {
            found = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            // Older platforms have no suppressed exceptions.
        }
        method = found;
    }

    private SuppressedMethod() {
    }
}
