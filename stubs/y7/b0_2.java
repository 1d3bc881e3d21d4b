// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package y7;

/** A piece of a package: its name (l) and the module holding it (p_3). */
public abstract class b0_2 implements v7.k_2 {
    public y8.c l;

    public abstract v7.k_2 p_3();
}
