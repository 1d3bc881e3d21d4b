package requests;

import java.util.HashMap;
import java.util.Map;

/** The kind of network an event was logged on, by the platform's connectivity type number. */
public enum NetworkType {
    MOBILE(0),
    WIFI(1),
    MOBILE_MMS(2),
    MOBILE_SUPL(3),
    MOBILE_DUN(4),
    MOBILE_HIPRI(5),
    WIMAX(6),
    BLUETOOTH(7),
    DUMMY(8),
    ETHERNET(9),
    NONE(-1);

    public static final Map<Integer, NetworkType> BY_VALUE = new HashMap<>();

    static {
        for (NetworkType type : values()) {
            BY_VALUE.put(type.value, type);
        }
    }

    public final int value;

    NetworkType(int value) {
        this.value = value;
    }
}
