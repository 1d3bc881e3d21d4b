// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package d8;

/** Where a lookup comes from. */
public enum c {
    FROM_JAVA_LOADER
}
