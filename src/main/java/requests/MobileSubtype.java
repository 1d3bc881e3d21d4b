package requests;

import java.util.HashMap;
import java.util.Map;

/** The mobile network an event was logged on, by the platform's network type number. */
public enum MobileSubtype {
    UNKNOWN_MOBILE_SUBTYPE(0),
    GPRS(1),
    EDGE(2),
    UMTS(3),
    CDMA(4),
    EVDO_0(5),
    EVDO_A(6),
    RTT(7),
    HSDPA(8),
    HSUPA(9),
    HSPA(10),
    IDEN(11),
    EVDO_B(12),
    LTE(13),
    EHRPD(14),
    HSPAP(15),
    GSM(16),
    TD_SCDMA(17),
    IWLAN(18),
    NR(20);

    public static final Map<Integer, MobileSubtype> BY_VALUE = new HashMap<>();

    static {
        for (MobileSubtype subtype : values()) {
            BY_VALUE.put(subtype.value, subtype);
        }
    }

    public final int value;

    MobileSubtype(int value) {
        this.value = value;
    }
}
