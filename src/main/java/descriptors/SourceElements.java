package descriptors;

/** Where a loaded declaration comes from; NO_SOURCE when nothing is known. */
public final class SourceElements {

    public static final SourceElements NO_SOURCE = new SourceElements();

    private SourceElements() {
    }
}
