// Stand-in for WorkManager's network state helpers (obfuscated f1.i_2): the log tag a and a(...)
// that reads the state of the active network.
package f1;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class i_2 {
    public static final String a = "NetworkStateTracker";

    private i_2() {
    }

    /** The state of the active network; all false when there is none. */
    public static NetworkState a(ConnectivityManager manager) {
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return new NetworkState(false, false, manager.isActiveNetworkMetered(), false);
        }
        return new NetworkState(
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                manager.isActiveNetworkMetered(),
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING));
    }
}
