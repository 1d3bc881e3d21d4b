package config;

/** The trackers of the constraints that scheduled work waits on (battery, storage, network). */
public final class TrackerConfig {
}
