package app.async;

import android.content.Context;

/** The application context the model files are kept under. */
public final class PlatformContext {

    public final Context context;

    public PlatformContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
