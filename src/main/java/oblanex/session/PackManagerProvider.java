package oblanex.session;

import android.content.Context;

import packprovider.ManagerHolder;

/** The one asset pack component of the app; its holder gives the asset pack manager. */
public final class PackManagerProvider {

    private static PackManagerProvider instance;

    public final ManagerHolder managerHolder;

    private PackManagerProvider(ManagerHolder managerHolder) {
        this.managerHolder = managerHolder;
    }

    public static synchronized PackManagerProvider of(Context context) {
        if (instance == null) {
            instance = new PackManagerProvider(new ManagerHolder(context.getApplicationContext()));
        }
        return instance;
    }
}
