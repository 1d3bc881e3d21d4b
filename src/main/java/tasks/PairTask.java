package tasks;

import com.dw.communication.ComponentProvider;

import java.util.Map;

import store.EventStore;
import store.MetricsStore;

import sync.Guard;

/**
 * Store work on a finished batch: kind 6 drops its uploaded events, kind 7 counts the dropped
 * events of each transport name in the metrics store.
 */
public final class PairTask implements Guard.Section {

    public final ComponentProvider uploader;
    public final Object value;
    public final int kind;

    public PairTask(ComponentProvider uploader, Object value, int kind) {
        this.uploader = uploader;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public Object run() {
        if (kind == 7) {
            ((MetricsStore) uploader.activity).recordDropped((Map<String, Integer>) value);
        } else {
            ((EventStore) uploader.phraseName).recordSuccess((Iterable) value);
        }
        return null;
    }
}
