// Stand-in for Play services' connection progress callback (obfuscated g2.b_2): a hears how a
// connection attempt ended.
package g2;

public interface b_2 {
    void a(d2.a_2 result);
}
