// Stand-in for OkHttp's route failure (obfuscated oa.o; this build carries no OkHttp engine): it
// carries the IOException of the last route tried (h).
package oa;

public final class o extends Exception {
    public final java.io.IOException h;

    public o(java.io.IOException cause) {
        super(cause);
        this.h = cause;
    }
}
