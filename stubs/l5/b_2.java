// Stand-in for ML Kit's remote translate model (obfuscated l5.b_2): the model of one language.
package l5;

public final class b_2 {
    public final String language;

    public b_2(String language) {
        this.language = language;
    }
}
