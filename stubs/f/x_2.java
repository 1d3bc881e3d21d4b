// Stand-in for AppCompat's action bar visibility callback (obfuscated f.x_2; AppCompat is not to be
// had here): told the new visibility of the window (f) and of the system bars (q).
package f;

public interface x_2 {
    void f(int visibility);

    void q(int visibility);
}
