// Stand-in for the iterator "with additions" of androidx.arch.core's SafeIterableMap (obfuscated
// h.d_2); the caller registers it with the map itself.
package h;

public class d_2 extends b_2 {
    public d_2(f_2 map) {
        super(map);
    }
}
