package ranges;

/** The whole numbers from first to last, stepping by step; empty when first is past last. */
public final class IntInterval {

    public static final IntInterval EMPTY = new IntInterval(1, 0, 1);

    public final int first;
    public final int last;
    public final int step;

    public IntInterval(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = first;
        this.last = last;
        this.step = step;
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public String toString() {
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + -step;
    }
}
