// Stand-in for an ML Kit step run on its executor (obfuscated b5.m_2; ML Kit is not to be had here):
// d runs it and gives its result.
package b5;

public interface m_2 {
    Object d();
}
