package app.installs;

import com.dw.communication.SmartReplyTask;

/** Keeps the registered installation for this process. */
public final class InstallationStore {

    private SmartReplyTask saved;

    public synchronized SmartReplyTask load(EventTimer timer) {
        return saved;
    }

    public synchronized void save(SmartReplyTask installation, EventTimer timer) {
        saved = installation;
    }
}
