// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package y8;

/** Names with a special meaning: b is the name a companion object gets when it declares none. */
public final class g_2 {
    public static final e_2 b = new e_2("Companion");
}
