// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package n9;

/** A type alias's expanded type. */
public interface u_2 {
    p9.x_2 N0();
}
