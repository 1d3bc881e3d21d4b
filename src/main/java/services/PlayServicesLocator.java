package services;

import android.content.Context;

/** Where to look for Google Play services: through the app's own context. */
public final class PlayServicesLocator {

    public final Context context;

    private PlayServicesLocator(Context context) {
        this.context = context;
    }

    public static PlayServicesLocator get(Context context) {
        return new PlayServicesLocator(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
