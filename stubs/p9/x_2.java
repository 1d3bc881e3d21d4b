// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package p9;

/** A type: the full name of its class (a, null when it has none) and whether it is nullable (b). */
public class x_2 {
    public final y8.d_2 a;
    public final boolean b;

    public x_2(y8.d_2 className, boolean nullable) {
        this.a = className;
        this.b = nullable;
    }
}
