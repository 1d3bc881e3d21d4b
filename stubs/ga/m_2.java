// Stand-in for the null marker of atomic state (obfuscated ga.m_2; the library is not to be had
// here): a, what is stored in place of null.
package ga;

public final class m_2 {
    public static final Object a = new Object();

    private m_2() {
    }
}
