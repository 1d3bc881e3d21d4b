// Stand-in for emoji2's init callback (obfuscated j0.h_2; emoji2 is not to be had here): told when
// the emoji data has loaded.
package j0;

public class h_2 {
}
