// Stand-in for a Play services API client (obfuscated e2.c); no client can connect here.
package e2;

public interface c {
}
