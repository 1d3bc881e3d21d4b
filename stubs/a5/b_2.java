// Stand-in for ML Kit's download conditions (obfuscated a5.b_2): whether a model download waits for
// Wi-Fi.
package a5;

public final class b_2 {
    public final boolean requireWifi;

    public b_2(boolean requireWifi) {
        this.requireWifi = requireWifi;
    }
}
