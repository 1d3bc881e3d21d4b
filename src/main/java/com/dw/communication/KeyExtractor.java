package com.dw.communication;

import java.util.function.Function;

/**
 * Sort keys of a work item: kind 4 its due time (ISO text, so it orders by time), 3 its title,
 * any other kind its id.
 */
public final class KeyExtractor implements Function<Object, String> {
    public final int kind;

    public KeyExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(Object value) {
        ServerRecord record = (ServerRecord) value;
        switch (kind) {
            case 4:
                return record.dueAt == null ? "" : record.dueAt;
            case 3:
                return record.title == null ? "" : record.title;
            default:
                return record.id == null ? "" : record.id;
        }
    }
}
