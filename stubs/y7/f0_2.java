// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package y7;

/** A property's getter or setter. */
public interface f0_2 extends v7.t_2 {
    /** The property it belongs to. */
    v7.k0_2 L0();
}
