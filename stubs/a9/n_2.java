// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package a9;

import java.util.EnumSet;
import java.util.Set;

/**
 * A renderer's options. Each option is a holder read through a(thisRef, property) with its entry of Y;
 * the switches are off and accessors are written "getter for x" until a caller sets them.
 */
public final class n_2 {
    public static final m7.v_2[] Y = new m7.v_2[45];

    static {
        for (int i = 0; i < Y.length; i++) {
            Y[i] = new m7.v_2() {
            };
        }
    }

    public final Option g = new Option(Boolean.FALSE);
    public final Option i = new Option(Boolean.FALSE);
    public final Option k = new Option(Boolean.FALSE);
    public final Option l = new Option(Boolean.FALSE);
    public final Option o_2 = new Option(Boolean.FALSE);
    public final Option q = new Option(Boolean.FALSE);
    public final Option x = new Option(Boolean.FALSE);
    public final Option A = new Option(Boolean.FALSE);
    public final Option G = new Option(Boolean.FALSE);
    public final Option H = new Option(s.PRETTY);
    public final Option O = new Option(Boolean.FALSE);
    public final Option P = new Option(Boolean.FALSE);
    public final Option T = new Option(Boolean.FALSE);

    /** Writes the declaration's container after packages and debug markers. */
    public boolean debugMode;

    /** Starts at the name, leaving out modifiers and keywords. */
    public boolean startFromName;

    /** Writes what a plain rendering leaves out (default visibility and modality, hidden markers). */
    public boolean verbose;

    public final Set<k_2> modifiers = EnumSet.allOf(k_2.class);

    public boolean n() {
        return debugMode;
    }

    /** One option's value. */
    public static final class Option {
        public Object value;

        public Option(Object value) {
            this.value = value;
        }

        public Object a(Object thisRef, m7.v_2 property) {
            return value;
        }
    }
}
