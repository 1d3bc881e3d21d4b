package com.dw.communication;

import java.util.Set;

/**
 * The relay routing settings that RoutingState.parseConfig reads: on/off and the kill switch, the
 * relay base URL, the user ids routed through it, the hedge delay before the origin joins a
 * request and how often the settings are fetched again.
 */
public final class RelayConfig {
    public final boolean enabled;
    public final boolean killSwitch;
    public final String baseUrl;
    public final Set users;
    public final long hedgeDelayMs;
    public final long refreshMs;

    public RelayConfig(boolean enabled, boolean killSwitch, String baseUrl, Set users, long hedgeDelayMs,
                       long refreshMs) {
        this.enabled = enabled;
        this.killSwitch = killSwitch;
        this.baseUrl = baseUrl;
        this.users = users;
        this.hedgeDelayMs = hedgeDelayMs;
        this.refreshMs = refreshMs;
    }
}
