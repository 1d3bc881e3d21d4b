package geometry;

/** A point of a scanned code on the image: its x and its row (position). */
public final class Range {

    public final float x;
    public final float position;

    public Range(float x, float position) {
        this.x = x;
        this.position = position;
    }
}
