package app.async;

import android.content.Context;

/** Holds the application context for code that has none at hand. */
public final class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private Context context;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("The application context has not been set.");
        }
        return context;
    }
}
