package androidx.datastore.preferences.protobuf;

/**
 * A field value with its base code (a) and base message (b).
 */
public class j_2 {
    public final int a;
    public final String b;

    public j_2(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
