package app.capture;

/** One camera frame: its image, rotation in degrees and image format (an ImageFormat value). */
public final class FrameData {

    public final ImageData image;
    public final int rotation;
    public final int format;

    public FrameData(ImageData image, int rotation, int format) {
        this.image = image;
        this.rotation = rotation;
        this.format = format;
    }
}
