// Stand-in for the host of androidx.fragment's FragmentManager (obfuscated h1.e_2). No fragment
// manager is attached to a host here; the caller only checks it is present.
package h1;

public final class e_2 {
}
