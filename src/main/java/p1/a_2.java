package p1;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Freezes the field properties of a message type: an unmodifiable copy of the map. */
public final class a_2 {

    private a_2() {
    }

    public static Map q(Map properties) {
        return Collections.unmodifiableMap(new HashMap(properties));
    }
}
