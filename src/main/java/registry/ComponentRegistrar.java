package registry;

import constants.Factory;

import metadata.EntryKey;
import metadata.Listener;

/** Registers values, factories and listeners under their keys, and hands back what it holds. */
public interface ComponentRegistrar {
    void register();

    void bindListener(EntryKey key, Listener listener, EntryKey owner);

    void putValue(EntryKey key, Object value);

    void putFactory(EntryKey key, Factory factory);

    ComponentRegistration getRegistration(EntryKey key);

    ComponentRegistrar createRegistration(Listener listener, EntryKey key);
}
