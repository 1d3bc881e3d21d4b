package app.installs;

import com.dw.communication.SmartReplyTask;

/**
 * Registers installation ids with the installation service and holds the registered installation.
 * This build has no installation service, so registration is refused and installation stays
 * null.
 */
public final class InstallationClient {

    public SmartReplyTask installation;

    /** Whether the service registered the id. */
    public boolean register(InstallationId id) {
        return false;
    }
}
