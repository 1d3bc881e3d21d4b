// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package y7;

/** A package as seen from a module: its name (k) and the module (j). */
public abstract class w_2 implements v7.k_2 {
    public y8.c k;
    public v7.k_2 j;
}
