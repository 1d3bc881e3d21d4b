// Stand-in for the Play services API manager (obfuscated f2.g_2) that hands TaskRunner its work;
// TaskRunner only checks that it is there.
package f2;

public final class g_2 {
}
