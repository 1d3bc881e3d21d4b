// Stand-in for OkHttp's stream allocation (obfuscated oa.q_2; this build carries no OkHttp engine):
// the connection it holds (e), given up by b.
package oa;

public final class q_2 {
    public pa.a_2 e;

    /** Releases the connection; the flags tell why (no new streams, released, stream finished). */
    public synchronized void b(boolean noNewStreams, boolean released, boolean streamFinished) {
        e = null;
    }
}
