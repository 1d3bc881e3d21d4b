package com.dw.communication;

import java.util.Objects;

/**
 * Identifies one set of pooled backend components by every connection setting, so two settings
 * that differ in any value never share components.
 */
public final class SessionKey {
    public final String provider;
    public final String supabaseUrl;
    public final String anonKey;
    public final String serverUrl;
    public final String applicationId;
    public final String clientKey;
    public final String relayUrl;
    public final String relayToken;

    public SessionKey(String provider, String supabaseUrl, String anonKey, String serverUrl, String applicationId,
            String clientKey, String relayUrl, String relayToken) {
        this.provider = provider;
        this.supabaseUrl = supabaseUrl;
        this.anonKey = anonKey;
        this.serverUrl = serverUrl;
        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.relayUrl = relayUrl;
        this.relayToken = relayToken;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionKey)) return false;
        SessionKey key = (SessionKey) other;
        return Objects.equals(provider, key.provider) && Objects.equals(supabaseUrl, key.supabaseUrl)
                && Objects.equals(anonKey, key.anonKey) && Objects.equals(serverUrl, key.serverUrl)
                && Objects.equals(applicationId, key.applicationId) && Objects.equals(clientKey, key.clientKey)
                && Objects.equals(relayUrl, key.relayUrl) && Objects.equals(relayToken, key.relayToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(provider, supabaseUrl, anonKey, serverUrl, applicationId, clientKey, relayUrl, relayToken);
    }
}
