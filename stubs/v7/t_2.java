// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package v7;

import java.util.Collection;
import java.util.List;

/** A function: its receivers, visibility, flags, overridden functions, parameters and return type. */
public interface t_2 extends k_2 {
    List U();

    i8.o c();

    boolean f0();

    Collection r();

    boolean x0();

    boolean e0();

    boolean n();

    boolean o();

    boolean c0();

    boolean m0();

    List getTypeParameters();

    List w0();

    boolean S();

    p9.x_2 f();
}
