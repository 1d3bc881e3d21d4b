// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package y8;

import java.util.ArrayList;
import java.util.List;

/** A dotted full name, "" for the root package. */
public final class d_2 {
    public final String a;

    public d_2(String name) {
        this.a = name;
    }

    /** The names between the dots, none for the root. */
    public static List f(d_2 name) {
        ArrayList segments = new ArrayList();
        if (!name.a.isEmpty()) {
            for (String part : name.a.split("\\.", -1)) {
                segments.add(new e_2(part));
            }
        }
        return segments;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof d_2 && a.equals(((d_2) other).a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

    @Override
    public String toString() {
        return a;
    }
}
