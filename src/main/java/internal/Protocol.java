package internal;

/** The parcel layout the asset pack service reads: a present bundle is written after a 1. */
public final class Protocol {
    public static final int marker = 1;

    private Protocol() {
    }
}
