// Stand-in for the Play services cancel listener entry (obfuscated e3.n_2): the listener k, reached
// under the lock j, to be told once its task is cancelled.
package e3;

public final class n_2 {
    public final Object j = new Object();
    public c k;

    public n_2(c listener) {
        this.k = listener;
    }
}
