// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package l8;

/** The package fragments a module holds. */
public interface d_2 {
    /** The fragment of the package named fqName, or null. */
    m8.p_2 c(y8.c fqName);
}
