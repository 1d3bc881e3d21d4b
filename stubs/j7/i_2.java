// Stand-in for Kotlin's Intrinsics (obfuscated j7.i_2) as the folded-in Kotlin code calls it: the
// null checks and equality go to kotlin.jvm.internal.Intrinsics from kotlin-stdlib.
package j7;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class i_2 {
    private i_2() {
    }

    /** Null-safe equality. */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** A value a call returned must not be null; expression names it in the failure. */
    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** A parameter must not be null; name names it in the failure. */
    public static void e(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    /** Drops the frames up to the last one of className, so the trace starts at the caller. */
    public static Throwable h(Throwable failure, String className) {
        ArrayList<StackTraceElement> kept = new ArrayList<>();
        for (StackTraceElement frame : failure.getStackTrace()) {
            if (frame.getClassName().equals(className)) {
                kept.clear();
                continue;
            }
            kept.add(frame);
        }
        failure.setStackTrace(kept.toArray(new StackTraceElement[0]));
        return failure;
    }
}
