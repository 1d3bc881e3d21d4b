// Stand-in for one ML Kit smart reply suggestion (obfuscated i5.b_2): its text a.
package i5;

public final class b_2 {
    public final String a;

    public b_2(String text) {
        this.a = text;
    }
}
