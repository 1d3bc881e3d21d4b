package app.installs;

/** A list that cannot be changed over the first size elements of an array. */
public final class BarcodeDetectorHandle extends DownloadState3 {

    public static final BarcodeDetectorHandle EMPTY = new BarcodeDetectorHandle(new Object[0], 0);

    public final Object[] array;
    public final int count;

    public BarcodeDetectorHandle(Object[] array, int count) {
        this.array = array;
        this.count = count;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("index " + index + " of " + count);
        }
        return array[index];
    }

    @Override
    public int size() {
        return count;
    }
}
