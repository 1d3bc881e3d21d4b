// Stand-in for Kotlin's "no when-branch matched" error (obfuscated ca.p_2; the Kotlin runtime is not
// to be had here): thrown when a value is of none of the expected kinds.
package ca;

public final class p_2 extends RuntimeException {
    public p_2(int unused) {
        super("No when-branch matched");
    }
}
