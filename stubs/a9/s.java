// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package a9;

/** How a property accessor is rendered: "getter for x", as a function, or not at all. */
public enum s {
    PRETTY, DEBUG, NONE
}
