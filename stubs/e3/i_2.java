// Stand-in for the Play services Task type (obfuscated e3.i_2): a result that comes later. The only
// implementation is e3.q_2, which rests on the app's own OptionalTask.
package e3;

public interface i_2 {
    /** Whether the task ended with a result. */
    boolean g();

    /** The failure the task ended with, or null. */
    Exception d();

    /** The result; throws when the task has none. */
    Object e();
}
