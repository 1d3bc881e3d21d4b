// Stand-in for a queued Play services API call (obfuscated f2.u_2), which TaskRunner kind 27 holds.
package f2;

public final class u_2 {
}
