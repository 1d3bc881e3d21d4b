package common;

/** Null checks for values that are about to be used. */
public final class Checks {
    private Checks() {
    }

    public static Object check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
