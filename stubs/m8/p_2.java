// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package m8;

/** A package fragment read from Java classes; q.d is the scope that finds its classes. */
public final class p_2 {
    public final Members q;

    public p_2(u_2 scope) {
        this.q = new Members(scope);
    }

    public static final class Members {
        public final u_2 d;

        public Members(u_2 scope) {
            this.d = scope;
        }
    }
}
