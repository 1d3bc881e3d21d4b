package app.installs;

import java.util.HashMap;

/** A map that cannot be changed, built from alternating keys and values. */
public final class DownloadHelper {

    public final HashMap entries;
    public final int count;

    private DownloadHelper(HashMap entries) {
        this.entries = entries;
        this.count = entries.size();
    }

    /** The first count pairs of keysAndValues; the last argument is unused. */
    public static DownloadHelper create(int count, Object[] keysAndValues, Object unused) {
        HashMap entries = new HashMap();
        for (int i = 0; i < count; i++) {
            entries.put(keysAndValues[2 * i], keysAndValues[2 * i + 1]);
        }
        return new DownloadHelper(entries);
    }

    public Object get(Object key) {
        return entries.get(key);
    }

    public boolean containsKey(String key) {
        return entries.get(key) != null;
    }
}
