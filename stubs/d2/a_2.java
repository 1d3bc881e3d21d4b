// Stand-in for Play services' connection result (obfuscated d2.a_2): how a connection attempt to
// Google Play services ended (code 0 is success), with its resolution and message.
package d2;

public final class a_2 {
    public final int code;
    public final Object resolution;
    public final String message;

    public a_2(int code, Object resolution, String message) {
        this.code = code;
        this.resolution = resolution;
        this.message = message;
    }
}
