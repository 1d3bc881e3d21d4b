// Stand-in for the Play services task completion source (obfuscated e3.j_2): the producer's side of
// the task a.
package e3;

public final class j_2 {
    public final q_2 a = new q_2();

    /** Ends the task with a result. */
    public final void b(Object result) {
        a.setResult(result);
    }

    /** Ends the task with a failure. */
    public final void a(Exception failure) {
        a.setException(failure);
    }
}
