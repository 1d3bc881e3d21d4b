// Stand-in for a versioned state (obfuscated d0.c; the library is not to be had here): replaced only
// by a state with a higher version.
package d0;

public class c extends b1_2 {
    public c(int version) {
        super(version);
    }
}
