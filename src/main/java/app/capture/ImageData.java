package app.capture;

/** The bytes of an image plane with its size in pixels. */
public final class ImageData {

    public final byte[] data;
    public final int width;
    public final int height;

    public ImageData(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
