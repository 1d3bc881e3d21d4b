package wrap;

import provider.InstanceProvider;

/** Defers reading a value until it is asked for: a provider is asked then, any other value is given as is. */
public final class Deferred implements InstanceProvider {

    public final Object target;
    public final int kind;

    public Deferred(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return target instanceof InstanceProvider ? ((InstanceProvider) target).get() : target;
    }
}
