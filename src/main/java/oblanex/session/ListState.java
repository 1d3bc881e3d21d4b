package oblanex.session;

import android.os.Bundle;

import com.dw.communication.PrefixedLogger;

import internal.RemoteService;

/**
 * The connection of this app (packageName) to the asset pack service of the store: holder keeps
 * the bound service once the connection is up.
 */
public final class ListState {

    public static final PrefixedLogger logger = new PrefixedLogger("AssetPackServiceImpl", 4);

    /** The bound service of a connection; null until it is bound. */
    public static final class Holder {
        public RemoteService service;
    }

    public final Holder holder = new Holder();
    public final String packageName;

    public ListState(String packageName) {
        this.packageName = packageName;
    }

    /** The extras sent along with every call to the service: this app asks for nothing extra. */
    public static Bundle createExtras() {
        return new Bundle();
    }
}
