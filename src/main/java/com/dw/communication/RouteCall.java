package com.dw.communication;

import java.util.concurrent.Callable;

/**
 * One leg of a hedged backend request. Mode 0 sends it through the relay from the routing config,
 * with the relay's shorter connect and read limits; any other mode sends it to the origin. The
 * result is tagged "relay" or "origin" by RoutingState.invokeSafely.
 */
public final class RouteCall implements Callable<Object[]> {
    public final RoutingState state;
    public final Connector request;
    public final int connectTimeout;
    public final int readTimeout;
    public final int mode;

    public RouteCall(RoutingState state, Connector request, int connectTimeout, int readTimeout, int mode) {
        this.state = state;
        this.request = request;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.mode = mode;
    }

    @Override
    public final Object[] call() {
        if (mode == 0) {
            RelayConfig config = state.config;
            String relayUrl = config == null ? "https://supabase.relay.example/relay" : config.baseUrl;
            return RoutingState.invokeSafely("relay", relayUrl, request, Math.min(connectTimeout, 4000),
                    (int) Math.min(readTimeout, state.timeoutMs));
        }
        return RoutingState.invokeSafely("origin", state.baseUrl, request, connectTimeout, readTimeout);
    }
}
