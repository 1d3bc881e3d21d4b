// Stand-in for AndroidX's view helpers (obfuscated x.v_2): a, the field that platforms before
// API 16 were read through by reflection. This platform has the public API, so nothing is looked
// up and a stays null; the auto-scroll code reads it only as the helpers load.
package x;

import java.lang.reflect.Field;

public final class v_2 {
    public static Field a;

    private v_2() {
    }
}
