// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package m8;

/** The classes a package scope can find. */
public interface u_2 {
    /** The class named name that javaClass declares, or null. */
    v7.e_2 v(y8.e_2 name, Object javaClass);
}
