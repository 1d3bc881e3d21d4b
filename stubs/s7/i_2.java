// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package s7;

/** Tests on built-in types. */
public abstract class i_2 {
    private static final y8.d_2 ANY = new y8.d_2("kotlin.Any");
    private static final y8.d_2 NOTHING = new y8.d_2("kotlin.Nothing");

    /** Whether type is the not-null type of the class named className. */
    public static boolean D(p9.x_2 type, y8.d_2 className) {
        return !type.b && className.equals(type.a);
    }

    /** Whether type is Any, nullable or not: the bound every type has. */
    public static boolean x(p9.x_2 type) {
        return ANY.equals(type.a);
    }

    /** Whether type is the not-null Nothing. */
    public static boolean E(p9.x_2 type) {
        return D(type, NOTHING);
    }
}
