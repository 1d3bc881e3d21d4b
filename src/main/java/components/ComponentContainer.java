package components;

import java.util.Set;

import provider.InstanceProvider;

/** Gives the instances, and providers of them, registered under a type or key. */
public interface ComponentContainer {

    Object getInstance(Class type);

    InstanceProvider getProvider(Class type);

    Object getInstance(Key key);

    Set getInstanceSet(Key key);

    InstanceProvider getProvider(Key key);

    InstanceProvider getProviderSet(Key key);
}
