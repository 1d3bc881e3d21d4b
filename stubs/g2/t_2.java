// Stand-in for the Play services precondition checks (obfuscated g2.t_2).
package g2;

public final class t_2 {
    private t_2() {
    }

    /** value itself; a null value throws NullPointerException. */
    public static Object e(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    /** value itself; a null value throws NullPointerException with message. */
    public static Object e(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /** Throws IllegalStateException with message when condition does not hold. */
    public static void g(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
