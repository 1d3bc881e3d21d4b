// Stand-in for a Play services supplier (obfuscated g3.c; Play services are not to be had here):
// gives its value when asked.
package g3;

public interface c {
    Object a_4();
}
