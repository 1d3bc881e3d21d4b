// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package y7;

import java.util.List;

/** A type alias: its visibility (m) and declared type parameters (s). */
public abstract class f_2 implements v7.h_2 {
    public i8.o m;

    public abstract List s();
}
