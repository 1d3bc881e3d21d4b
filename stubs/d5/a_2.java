// Stand-in for a Play services failure report (obfuscated d5.a_2; Play services are not to be had
// here): the error and its status code.
package d5;

public final class a_2 {
    public final Exception error;
    public final int code;

    public a_2(Exception error, int code) {
        this.error = error;
        this.code = code;
    }
}
