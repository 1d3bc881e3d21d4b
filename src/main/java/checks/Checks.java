package checks;

/** State checks: a state that does not hold throws IllegalStateException. */
public final class Checks {
    private Checks() {
    }

    public static void checkState(boolean holds) {
        if (!holds) {
            throw new IllegalStateException();
        }
    }
}
