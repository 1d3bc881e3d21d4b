package common;

import internal.ValueProvider;

/**
 * Mode 8 hands out the source provider itself instead of its value, so the component that gets
 * it asks for the value only when it needs it.
 */
public final class ProviderAdapter implements ValueProvider {
    public final ValueProvider source;
    public final int mode;

    public ProviderAdapter(ValueProvider source, int mode) {
        this.source = source;
        this.mode = mode;
    }

    @Override
    public final Object get() {
        return source;
    }
}
