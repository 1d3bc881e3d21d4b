package checks;

/** Argument checks: an argument that does not hold throws IllegalArgumentException with the message. */
public final class Conditions {
    private Conditions() {
    }

    public static void require(String message, boolean holds) {
        if (!holds) {
            throw new IllegalArgumentException(message);
        }
    }
}
