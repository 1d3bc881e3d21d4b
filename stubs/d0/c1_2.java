// Stand-in for the initial state (obfuscated d0.c1_2; the library is not to be had here): b, before
// any state was set.
package d0;

public final class c1_2 extends b1_2 {
    public static final c1_2 b = new c1_2();

    private c1_2() {
        super(0);
    }
}
