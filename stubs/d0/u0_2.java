// Stand-in for a state that any new state replaces (obfuscated d0.u0_2; the library is not to be had here).
package d0;

public class u0_2 extends b1_2 {
    public u0_2(int version) {
        super(version);
    }
}
