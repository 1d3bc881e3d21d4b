package sampling;

/** A grid that cannot be sampled: a point falls outside the image. One shared instance. */
public final class SamplingException extends Exception {

    public static final SamplingException INSTANCE = new SamplingException();

    private SamplingException() {
        super("The sampling grid falls outside the image", null, false, false);
    }
}
