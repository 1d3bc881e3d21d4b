package app.installs;

import com.dw.communication.ExpiringToken;

/**
 * Registers installation ids with the installation service and holds the registered installation.
 * This build has no installation service, so registration and refresh are refused and installation stays
 * null.
 */
public final class InstallationClient {

    public ExpiringToken installation;

    /** Whether the service registered the id. */
    public boolean register(InstallationId id) {
        return false;
    }

    /** Whether the service renewed the installation's temporary token. */
    public boolean refresh() {
        return false;
    }
}
