// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package v7;

import java.util.List;

/** A class: its kind, modality, flags, constructors, type parameters and supertypes. */
public interface e_2 extends h_2 {
    i9.q_2 g0();

    f_2 j();

    x_2 h();

    y7.i_2 j0();

    i8.o c();

    List u0();

    boolean Y();

    boolean A0();

    boolean o();

    boolean l();

    boolean N();

    boolean D();

    k_2 p_3();

    List s();

    p9.x_2 k();

    p9.a1_2 z();
}
