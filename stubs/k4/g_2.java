// Stand-in for the transport runtime's work scheduler (obfuscated k4.g_2; the library is not to be
// had here): runs the uploads of a transport context again, attempt by attempt.
package k4;

public interface g_2 {
    void r(p1.j_2 context, int attempt, boolean force);
}
