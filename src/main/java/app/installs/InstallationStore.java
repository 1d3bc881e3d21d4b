package app.installs;

import com.dw.communication.ExpiringToken;

/** Keeps the registered installation for this process. */
public final class InstallationStore {

    private ExpiringToken saved;

    public synchronized ExpiringToken load(EventTimer timer) {
        return saved;
    }

    public synchronized void save(ExpiringToken installation, EventTimer timer) {
        saved = installation;
    }
}
