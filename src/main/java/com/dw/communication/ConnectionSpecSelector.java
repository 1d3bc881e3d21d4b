/*
 * Chooses which connection spec an SSL socket uses and configures the socket for it. Specs are
 * tried in list order from nextModeIndex, so each successful call moves the index past the spec it
 * returned and a later call resumes with the remaining ones. It also records whether any later
 * spec's a check passes for the same socket. The spec's cipher suites and protocols are combined
 * with the socket's enabled lists, and the fallback signal is added when isFallback is set.
 */
package com.dw.communication;

import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

import la.w4_2;

public final class ConnectionSpecSelector {
    /**
     * True when a spec after the last returned one also passed its check for the same socket.
     */
    public boolean hasMoreModes;
    public int nextModeIndex;
    public boolean isFallback;
    public Object connectionSpecs;

    public ConnectionSpecSelector() {
        this.connectionSpecs = new ArrayList();
    }

    public la.g_2 configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
        int nextModeIndex = this.nextModeIndex;
        List protocols = (List) this.connectionSpecs;
        int protocolsSize = protocols.size();

        la.g_2 spec = null;
        while (nextModeIndex < protocolsSize) {
            la.g_2 match = (la.g_2) protocols.get(nextModeIndex);
            if (match.a(sslSocket)) {
                // Stored one past the match so the next call starts after this spec.
                this.nextModeIndex = nextModeIndex + 1;
                spec = match;
                break;
            }
            nextModeIndex++;
        }

        // Fails when no spec from the current index on passes, reporting the fallback state, the
        // spec list and the socket's enabled protocols.
        if (spec == null)
            throw new UnknownServiceException(
                    "Unable to find acceptable protocols. isFallback=" + this.isFallback + ", modes=" + protocols + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));

        // Check whether a later spec could still be tried as a fallback.
        nextModeIndex = this.nextModeIndex;
        boolean hasMoreSpecs = false;
        while (nextModeIndex < protocols.size()) {
            la.g_2 nextSpec = (la.g_2) protocols.get(nextModeIndex);
            if (nextSpec.a(sslSocket)) {
                hasMoreSpecs = true;
                break;
            }
            nextModeIndex++;
        }

        this.hasMoreModes = hasMoreSpecs;

        boolean isFallback = this.isFallback;

        // A null list on the spec means the socket's currently enabled cipher suites are kept as
        // they are.
        String[] cipherSuites = spec.c;
        if (cipherSuites != null) {
            String[] enabledCipherSuites = sslSocket.getEnabledCipherSuites();
            cipherSuites = (String[]) ma.f_2.k(cipherSuites, enabledCipherSuites);
        } else {
            cipherSuites = sslSocket.getEnabledCipherSuites();
        }

        String[] tlsVersions = spec.d;
        if (tlsVersions != null) {
            String[] enabledProtocols = sslSocket.getEnabledProtocols();
            tlsVersions = (String[]) ma.f_2.k(tlsVersions, enabledProtocols);
        } else {
            tlsVersions = sslSocket.getEnabledProtocols();
        }

        // TLS_FALLBACK_SCSV is added only if the socket supports it, as the last entry: three
        // suites become four.
        if (isFallback) {
            String[] supportedCipherSuites = sslSocket.getSupportedCipherSuites();
            if (Arrays.asList(supportedCipherSuites).contains("TLS_FALLBACK_SCSV")) {
                int length = cipherSuites.length;
                String[] withFallback = new String[length + 1];
                System.arraycopy(cipherSuites, 0, withFallback, 0, cipherSuites.length);
                withFallback[length] = "TLS_FALLBACK_SCSV";
                cipherSuites = withFallback;
            }
        }

        w4_2 builder = new w4_2(spec);
        builder.a(cipherSuites);
        builder.b(tlsVersions);
        la.g_2 specToApply = new la.g_2(builder);
        String[] protocolsToApply = specToApply.d;
        if (protocolsToApply != null) {
            sslSocket.setEnabledProtocols(protocolsToApply);
        }

        String[] cipherSuitesToApply = specToApply.c;
        if (cipherSuitesToApply != null) {
            sslSocket.setEnabledCipherSuites(cipherSuitesToApply);
        }

        // The matched spec is returned, not the combined copy applied to the socket.
        return spec;
    }

    public ConnectionSpecSelector(int i) {}
}
