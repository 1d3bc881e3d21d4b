package packprovider;

import android.content.Context;

import com.google.android.play.core.assetpacks.AssetPackManager;

/** Creates the asset pack manager on first use and keeps it. */
public final class ManagerHolder {

    public final Context context;
    private AssetPackManager manager;

    public ManagerHolder(Context context) {
        this.context = context;
    }

    public synchronized AssetPackManager get() {
        if (manager == null) {
            manager = new AssetPackManager();
        }
        return manager;
    }
}
