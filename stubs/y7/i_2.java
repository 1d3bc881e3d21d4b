// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package y7;

/** A class's constructor; K tells whether it is the primary one. */
public abstract class i_2 extends t_2 implements v7.b_2 {
    public boolean K;

    /** The class the constructor makes. */
    public abstract v7.e_2 K();

    /** The class that holds the constructor. */
    public abstract v7.e_2 p();
}
