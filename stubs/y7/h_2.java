// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package y7;

/** A declaration the renderer writes by name alone. */
public interface h_2 extends v7.k_2 {
}
