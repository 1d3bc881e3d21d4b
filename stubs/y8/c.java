// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package y8;

/** A package or class full name (a). */
public final class c {
    public final d_2 a;

    public c(String name) {
        this.a = new d_2(name);
    }

    /** The enclosing name: everything before the last dot, the root for a top-level name. */
    public c b() {
        int dot = a.a.lastIndexOf('.');
        return new c(dot < 0 ? "" : a.a.substring(0, dot));
    }
}
