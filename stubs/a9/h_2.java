// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package a9;

import kotlin.jvm.functions.Function1;

/** Turns a type into its text with the renderer it holds (kind 1, the only kind used). */
public final class h_2 implements Function1 {
    public final j_2 a;
    public final int b;

    public h_2(j_2 renderer, int kind) {
        this.a = renderer;
        this.b = kind;
    }

    @Override
    public Object invoke(Object type) {
        return a.X((p9.x_2) type);
    }
}
