// Stand-in for OkHttp's HTTP engine (obfuscated oa.k_2; this build carries no OkHttp engine). It
// holds the client (a), the request (g), the stream allocation (b) and the response (j) the way
// the call reads them; sending answers that no engine is available, and there is nothing to retry
// or to follow, so the call ends with that IOException.
package oa;

import java.io.IOException;

public final class k_2 {
    public final la.o a;
    public final la.q_2 g;
    public final q_2 b;
    public la.r_2 j;

    public k_2(la.o client, la.q_2 request, q_2 streamAllocation, la.r_2 priorResponse) {
        this.a = client;
        this.g = request;
        this.b = streamAllocation != null ? streamAllocation : new q_2();
    }

    /** Sends the request. */
    public void g() throws o, IOException {
        throw new IOException("HTTP engine not available");
    }

    /** Reads the response into j. */
    public void c() throws IOException {
        throw new IOException("HTTP engine not available");
    }

    /** The engine to retry with after the failure, or null when there is none. */
    public k_2 e(IOException failure) {
        return null;
    }

    /** Closes the engine and hands back its stream allocation. */
    public q_2 a() {
        return b;
    }

    /** Whether a follow-up to url can reuse this engine's connection. */
    public boolean f(la.k_2 url) {
        return false;
    }
}
