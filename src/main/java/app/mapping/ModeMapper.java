package app.mapping;

/**
 * Modes, tabs and states stored as int values: value n is the constant at position n - 1, and 0
 * stands for none, which has no position.
 */
public final class ModeMapper {

    private ModeMapper() {
    }

    /** The position of the value; 0 (none) throws NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    public static int indexOf(int value) {
        return ordinal(value);
    }

    public static int rankOf(int value) {
        return ordinal(value);
    }

    /** The values of a set of count constants, in order: 1 to count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int[] forMode(int count) {
        return values(count);
    }
}
