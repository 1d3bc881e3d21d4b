package translate;

import java.util.HashMap;

/** One instance per key, made by create the first time the key is asked for and kept after. */
public abstract class ChatScreen {

    private final HashMap<Object, Object> instances = new HashMap<>();

    protected abstract Object create(Object key);

    public Object get(Object key) {
        synchronized (instances) {
            Object instance = instances.get(key);
            if (instance == null) {
                instance = create(key);
                instances.put(key, instance);
            }
            return instance;
        }
    }
}
