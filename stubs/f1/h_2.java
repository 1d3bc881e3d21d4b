// Stand-in for WorkManager's network state tracker (obfuscated f1.h_2): keeps the state of the
// network reached through f, and tells its listeners when it changes.
package f1;

import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.function.Consumer;

public class h_2 {
    public final ConnectivityManager f;
    public final ArrayList<Consumer<NetworkState>> listeners = new ArrayList<>();
    public NetworkState state;

    public h_2(ConnectivityManager manager) {
        this.f = manager;
    }

    /** Takes the new state; the listeners hear of it only when it differs from the last one. */
    public void b(NetworkState newState) {
        ArrayList<Consumer<NetworkState>> toTell;
        synchronized (this) {
            if (newState.equals(state)) {
                return;
            }
            state = newState;
            toTell = new ArrayList<>(listeners);
        }
        for (Consumer<NetworkState> listener : toTell) {
            listener.accept(newState);
        }
    }
}
