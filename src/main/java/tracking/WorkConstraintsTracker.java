package tracking;

import config.TrackerConfig;

/** Follows the state of the constraints of scheduled work through the dispatcher's trackers. */
public final class WorkConstraintsTracker {

    public final TrackerConfig trackers;

    public WorkConstraintsTracker(TrackerConfig trackers) {
        this.trackers = trackers;
    }
}
