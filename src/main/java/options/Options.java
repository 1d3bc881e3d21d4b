package options;

/** Options built from a locked builder. */
public final class Options {

    public final OptionsBuilder builder;

    public Options(OptionsBuilder builder) {
        if (!builder.locked) {
            throw new IllegalStateException("Options can only be built from a locked builder.");
        }
        this.builder = builder;
    }
}
