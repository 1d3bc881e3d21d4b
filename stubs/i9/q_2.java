// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package i9;

/** The classifiers a class declares as members. */
public interface q_2 {
    /** The classifier named name, or null. */
    v7.h_2 e(y8.e_2 name, d8.c location);
}
