// Stand-in for the Play services cancel listener (obfuscated e3.c): a runs when the task is cancelled.
package e3;

public interface c {
    void a();
}
