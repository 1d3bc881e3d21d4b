// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package b8;

/** A Java class (a) as the reflection loader sees it. */
public final class o {
    public final Class a;

    public o(Class klass) {
        this.a = klass;
    }

    /** The full name with dots; null for a local or anonymous class, which has none. */
    public y8.c c() {
        String name = a.getCanonicalName();
        return name == null ? null : new y8.c(name);
    }

    /** The simple name. */
    public y8.e_2 e() {
        return new y8.e_2(a.getSimpleName());
    }
}
