// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package b9;

/** Checks on descriptors. */
public final class f_2 {
    private f_2() {
    }

    /** Whether the declaration is a companion object. */
    public static boolean l(v7.k_2 descriptor) {
        return descriptor instanceof v7.e_2 && ((v7.e_2) descriptor).D();
    }
}
