// Stand-in for a Play services sign-in callback (obfuscated f2.r_2): h is the connection that
// TaskRunner kind 26 tells that sign-in is required (connection result code 4).
package f2;

public final class r_2 {
    /** The connection that learns how its sign-in ended. */
    public interface Connection {
        void f(d2.a_2 result);
    }

    public final Connection h;

    public r_2(Connection h) {
        this.h = h;
    }
}
