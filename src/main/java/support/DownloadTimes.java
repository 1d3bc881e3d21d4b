package support;

import java.util.HashMap;

/** When each model's download began and ended, in elapsedRealtime milliseconds; 0 when not known. */
public final class DownloadTimes {

    private final HashMap<Object, Long> starts = new HashMap<>();
    private final HashMap<Object, Long> ends = new HashMap<>();

    public synchronized long startTime(Object model) {
        Long time = starts.get(model);
        return time == null ? 0L : time;
    }

    public synchronized long endTime(Object model) {
        Long time = ends.get(model);
        return time == null ? 0L : time;
    }

    public synchronized void setEndTime(Object model, long time) {
        ends.put(model, time);
    }
}
