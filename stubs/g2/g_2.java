// Stand-in for ML Kit's model lookup (obfuscated g2.g_2; ML Kit is not to be had here): c finds the
// downloaded model of a name. No ML Kit models are downloaded in this build, so there is none.
package g2;

public final class g_2 {
    public static final g_2 c = new g_2();

    private g_2() {
    }

    /** The downloaded model named modelName; null, as none is downloaded here. */
    public Object a(String modelName) {
        return null;
    }
}
