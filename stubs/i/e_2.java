// Stand-in for AndroidX's array map (obfuscated i.e_2; AndroidX collections are not to be had here):
// a map with an initial capacity.
package i;

import java.util.HashMap;

public class e_2 extends HashMap {
    public e_2(int capacity) {
        super(capacity);
    }
}
