// Stand-in for a WorkManager constraint controller (obfuscated f1.d_2): b is the state it reports
// its result to.
package f1;

public class d_2 {
    public final Object b;

    public d_2(Object state) {
        this.b = state;
    }
}
