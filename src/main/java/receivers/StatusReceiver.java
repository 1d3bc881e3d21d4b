package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.dw.communication.PagedFeedState;

/**
 * Watches the power state for the capture screen's inactivity timer: on battery the owner's
 * callback runs after five idle minutes; plugged in, the pending run is dropped.
 */
public final class StatusReceiver extends BroadcastReceiver {

    private static final long INACTIVITY_DELAY_MS = 5L * 60L * 1000L;

    public final PagedFeedState owner;
    public final int kind;

    public StatusReceiver(PagedFeedState owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        boolean onBattery = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
        owner.handler.removeCallbacksAndMessages(null);
        if (onBattery && owner.callback != null) {
            owner.handler.postDelayed(owner.callback, INACTIVITY_DELAY_MS);
        }
    }
}
