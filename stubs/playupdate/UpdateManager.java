// Stand-in for Play Core's in-app update manager (AppUpdateManager), which needs the Play Store:
// no update information can be had here, so every request fails and the callers take their
// "Play is not available" path. Registered install state listeners are kept but never called.
package playupdate;

import android.app.Activity;

import java.util.ArrayList;

import app.webview.OptionalTask;
import app.webview.PackTask;

public class UpdateManager {

    public final ArrayList<Object> listeners = new ArrayList<>();

    /** The update information of this app: not available without the Play Store. */
    public PackTask requestInfo() {
        return unavailable();
    }

    /** Starts an update flow for the information: not available without the Play Store. */
    public PackTask startFlow(UpdateInfo info, Activity activity, UpdateOptions options) {
        return unavailable();
    }

    /** Completes a downloaded flexible update: none can be downloaded here. */
    public PackTask a() {
        return unavailable();
    }

    private static PackTask unavailable() {
        OptionalTask task = new OptionalTask();
        task.setException(new IllegalStateException("Google Play in-app updates are not available."));
        return task;
    }
}
