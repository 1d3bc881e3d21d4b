// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package y7;

/** A value parameter: q is its vararg element type, null for a plain parameter. */
public abstract class q0_2 implements v7.k_2 {
    public p9.x_2 q;

    /** Whether the parameter declares a default value. */
    public abstract boolean M0();
}
