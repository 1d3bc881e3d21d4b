/*
 * Routes ConnectivityManager callbacks to one owner chosen by kind. Kind 0 is a call screen, which
 * gets "dw:network-available" or "dw:network-lost" events posted to its UI thread. Kind 1 is a
 * message polling service, which is asked to sync. Other kinds treat the owner as a tracker that
 * is refreshed on loss and on capability changes. Callbacks a kind does not handle fall through to
 * the base NetworkCallback.
 */
package com.dw.communication;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Fixed at construction; it decides how owner is cast, so it must match the owner's type.
     */
    public final int kind;
    public final Object owner;

    public NetworkChangeCallback(final Object owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Call screen only (kind 0): tells the call page the current network state once, as the
     * availability callbacks would, for example when media capture has just become ready and
     * the page sizes its streams. lost forces the "lost" event; otherwise the active network
     * decides.
     */
    public final void considerForCapacity(final boolean lost) {
        if (kind != 0) {
            return;
        }
        final CallActivity behavior = (CallActivity) owner;
        final ConnectivityManager manager = behavior.connectivityManager;
        // A null ConnectivityManager also counts as lost.
        final boolean connected = !lost && manager != null && manager.getActiveNetwork() != null;
        behavior.runOnUiThread(new DispatchRunnable2(behavior, connected ? "dw:network-available" : "dw:network-lost", 6));
    }

    @Override
    public void onAvailable(final Network network) {
        // Only kinds 0 and 1 act on a new network; any other kind just calls the base
        // implementation.
        switch (kind) {
            case 0: {
                final CallActivity behavior = (CallActivity) owner;
                final int STATE_IDLE = CallActivity.DEFAULT_STATE;
                final String type = "dw:network-available";
                if (type.matches("[a-z:-]+")) {
                    behavior.runOnUiThread(new DispatchRunnable2(behavior, type, 6));
                }
                return;
            }
            case 1: {
                final MessagePollingService behavior = (MessagePollingService) owner;
                final int NO_FLAGS = MessagePollingService.NO_FLAGS;
                // Asks the polling service for a sync as soon as a network becomes available.
                behavior.requestSyncNow();
                return;
            }
            default: {
                super.onAvailable(network);
            }
        }
    }
    @Override
    public final void onLost(final Network network) {
        switch (kind) {
            case 0: {
                final CallActivity behavior = (CallActivity) owner;
                final int STATE_IDLE = CallActivity.DEFAULT_STATE;
                final String type = "dw:network-lost";
                if (type.matches("[a-z:-]+")) {
                    behavior.runOnUiThread(new DispatchRunnable2(behavior, type, 6));
                }
                return;
            }
            case 1: {
                final MessagePollingService behavior = (MessagePollingService) owner;
                // Unlike onAvailable, a loss also clears the service's running flag before the
                // sync request.
                behavior.running = false;
                behavior.requestSyncNow();
                return;
            }
            default: {
                // Any other kind logs the loss and then refreshes the owner the same way
                // onCapabilitiesChanged does for kind 2.
                y0.o.d().a(f1.i_2.a, "Network connection lost");
                final f1.h_2 tracker = (f1.h_2) owner;
                tracker.b(f1.i_2.a(tracker.f));
            }
        }
    }
    @Override
    public void onCapabilitiesChanged(final Network network, final NetworkCapabilities networkCapabilities) {
        switch (kind) {
            // Only kind 2 reacts to capability changes; other kinds defer to the base class.
            case 2: {
                y0.o.d().a(f1.i_2.a, "Network capabilities changed: " + networkCapabilities);
                final f1.h_2 tracker = (f1.h_2) owner;
                tracker.b(f1.i_2.a(tracker.f));
                return;
            }
            default: {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }
        }
    }
}
