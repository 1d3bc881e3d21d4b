// Stand-in for a state of a versioned state holder (obfuscated d0.b1_2; the library is not to be
// had here): its version (a). MultiHandler (kind 13) lets only a newer one replace it.
package d0;

public abstract class b1_2 {
    public final int a;

    protected b1_2(int version) {
        this.a = version;
    }
}
