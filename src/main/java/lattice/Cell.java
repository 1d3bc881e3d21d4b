package lattice;

/**
 * One read codeword: its value, its bucket (0, 3 or 6) and the row (stage) it belongs to. As the
 * code's description it gives the row count in stage and the column count in columnCount.
 */
public final class Cell {

    public final int value;
    public final int bucket;
    public int stage = -1;
    public int columnCount;

    public Cell(int value, int bucket) {
        this.value = value;
        this.bucket = bucket;
    }

    /** Takes the row from the value, as a row indicator codeword tells it. */
    public void prepare() {
        stage = (value / 30) * 3 + bucket / 3;
    }
}
