package app.async;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The shared preferences of the on-device ML helpers: the instance id they log with. */
public final class ClientOptions {

    public final Context context;

    public ClientOptions(Context context) {
        this.context = context.getApplicationContext();
    }

    /** This installation's id, made once and kept. */
    public synchronized String getInstallationId() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.mlkit.internal", Context.MODE_PRIVATE);
        String id = prefs.getString("ml_sdk_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("ml_sdk_instance_id", id).apply();
        }
        return id;
    }
}
