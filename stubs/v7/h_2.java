// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package v7;

/** A classifier: a class, type alias or type parameter. */
public interface h_2 extends k_2 {
}
