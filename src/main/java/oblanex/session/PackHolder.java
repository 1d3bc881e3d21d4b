package oblanex.session;

import android.os.Handler;

/** Where pack state changes are reported: on handler. */
public final class PackHolder {

    public final Handler handler;

    public PackHolder(Handler handler) {
        this.handler = handler;
    }
}
