package options;

/** A set of option flags, one bit each. */
public final class OptionSet {

    public final int flags;

    public OptionSet(int flags) {
        this.flags = flags;
    }
}
