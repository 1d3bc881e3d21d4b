// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package a9;

import kotlin.jvm.functions.Function1;

/** Turns a declaration into its name (u). */
public final class d_2 implements Function1 {
    public static final d_2 u = new d_2();

    @Override
    public Object invoke(Object descriptor) {
        return ((v7.k_2) descriptor).getName().a;
    }
}
