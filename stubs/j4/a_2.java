// Stand-in for Firebase's data-collection setting (obfuscated j4.a_2; Firebase is not to be had
// here): whether automatic data collection is enabled (a).
package j4;

public final class a_2 {
    public boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
