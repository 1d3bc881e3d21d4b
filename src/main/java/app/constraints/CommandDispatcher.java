package app.constraints;

import config.TrackerConfig;

/** Dispatches the constraint commands of the work manager whose trackers it shares. */
public final class CommandDispatcher {

    /** The work manager: its constraint trackers. */
    public static final class Manager {
        public final TrackerConfig trackers;

        public Manager(TrackerConfig trackers) {
            this.trackers = trackers;
        }
    }

    public final Manager manager;

    public CommandDispatcher(Manager manager) {
        this.manager = manager;
    }
}
