// Stand-in for a final state (obfuscated d0.s0_2; the library is not to be had here): it is kept.
package d0;

public class s0_2 extends b1_2 {
    public s0_2(int version) {
        super(version);
    }
}
