package lattice;

import app.remote.Frame;

/** A row indicator column of a scanned code: one cell per image row from minY, read left to right or not. */
public final class Lattice extends Frame {

    public final LatticeParams params;
    public final boolean leftToRight;
    private final int minY;

    public Lattice(LatticeParams params, boolean leftToRight, int minY, int maxY) {
        super(params, new Cell[maxY - minY + 1], 5);
        this.params = params;
        this.leftToRight = leftToRight;
        this.minY = minY;
    }

    /** The index of the cell read on image row y. */
    public int rowIndex(int y) {
        return y - minY;
    }

    /**
     * Clears the cells that disagree with the code's description: a row past its row count, or a
     * column-count indicator (every third row) that names another column count.
     */
    public void removeInvalid(Cell[] cells, Cell description) {
        for (int i = 0; i < cells.length; i++) {
            Cell cell = cells[i];
            if (cell == null) {
                continue;
            }
            if (cell.stage > description.stage) {
                cells[i] = null;
                continue;
            }
            int row = leftToRight ? cell.stage : cell.stage + 2;
            if (row % 3 == 2 && cell.value % 30 + 1 != description.columnCount) {
                cells[i] = null;
            }
        }
    }
}
