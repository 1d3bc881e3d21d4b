// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package i8;

/** A declaration's visibility, by its keyword (a). */
public final class o {
    public final String a;

    public o(String name) {
        this.a = name;
    }
}
