// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package s7;

/** Full names of built-in classes: d is kotlin.Unit. */
public final class o {
    public static final y8.d_2 d = new y8.d_2("kotlin.Unit");
}
