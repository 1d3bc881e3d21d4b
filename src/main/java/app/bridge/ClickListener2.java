package app.bridge;

/** Joins message parts. */
public final class ClickListener2 {

    private ClickListener2() {
    }

    public static String l(String a, String b, String c) {
        return a + b + c;
    }
}
