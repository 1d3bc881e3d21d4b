package inject;

import provider.InstanceProvider;

/** Asks its provider once, on first use, and gives that same instance from then on. */
public final class CachedValue implements InstanceProvider {

    private static final Object UNSET = new Object();

    private final InstanceProvider provider;
    private volatile Object instance = UNSET;

    public CachedValue(InstanceProvider provider) {
        this.provider = provider;
    }

    public Object parcelable() {
        Object result = instance;
        if (result == UNSET) {
            synchronized (this) {
                result = instance;
                if (result == UNSET) {
                    result = provider.get();
                    instance = result;
                }
            }
        }
        return result;
    }

    @Override
    public Object get() {
        return parcelable();
    }
}
