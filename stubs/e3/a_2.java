// Stand-in for the Play services continuation (obfuscated e3.a_2): j turns a finished task into
// the next task's result.
package e3;

public interface a_2 {
    Object j(i_2 task) throws Exception;
}
