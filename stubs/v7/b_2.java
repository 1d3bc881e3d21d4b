// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package v7;

/** A constructor; S tells whether its parameter names are stable. */
public interface b_2 {
    boolean S();
}
