package options;

/** Collects options; once locked, the options built from it are fixed. */
public final class OptionsBuilder {
    public boolean locked;
}
