package internal;

/**
 * Asks its source once and keeps the value, so each component is built a single time however
 * many parts ask for it.
 */
public final class WrappedProvider implements ValueProvider {
    public final ValueProvider source;
    public boolean made;
    public Object value;

    public WrappedProvider(ValueProvider source) {
        this.source = source;
    }

    @Override
    public final synchronized Object get() {
        if (!made) {
            value = source.get();
            made = true;
        }
        return value;
    }
}
