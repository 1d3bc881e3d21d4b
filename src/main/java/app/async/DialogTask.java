package app.async;

import java.util.HashMap;

/** The components of the on-device ML helpers, looked up by their type. */
public final class DialogTask {

    private static final DialogTask INSTANCE = new DialogTask();

    private final HashMap<Class, Object> components = new HashMap<>();

    public static DialogTask getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Class type, Object component) {
        components.put(type, component);
    }

    public synchronized Object get(Class type) {
        Object component = components.get(type);
        if (component == null) {
            throw new IllegalStateException("No component of type " + type.getName() + " is registered.");
        }
        return component;
    }
}
