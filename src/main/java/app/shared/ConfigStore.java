package app.shared;

import java.util.HashMap;

/** Settings shared by the translation components, by key. */
public final class ConfigStore {

    public final HashMap<String, Object> values = new HashMap<>();
}
