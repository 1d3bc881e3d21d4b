// Stand-in for OkHttp's media type (obfuscated la.l_2; this build carries no OkHttp engine): its text (a).
package la;

public final class l_2 {
    public final String a;

    public l_2(String mediaType) {
        this.a = mediaType;
    }

    @Override
    public String toString() {
        return a;
    }
}
