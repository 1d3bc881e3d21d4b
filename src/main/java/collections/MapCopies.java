package collections;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Read-only copies of property maps, as a field keeps them. */
public final class MapCopies {

    private MapCopies() {
    }

    public static Map snapshot(HashMap map) {
        return immutableCopy(map);
    }

    public static Map immutableCopy(HashMap map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }
}
