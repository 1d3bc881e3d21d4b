// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package a9;

/** The modifiers a renderer may write. */
public enum k_2 {
    INNER, DATA, INLINE, VALUE, FUN
}
