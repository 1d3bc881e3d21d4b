package oblanex.session;

import android.content.Context;

/** The app the asset pack components work for. */
public final class Host {

    public final Context context;

    public Host(Context context) {
        this.context = context;
    }
}
