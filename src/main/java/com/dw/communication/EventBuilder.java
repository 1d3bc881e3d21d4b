package com.dw.communication;

import java.util.Map;

import transport.EncodedPayload;
import transport.EventRecord;

/**
 * Collects the parts of one logged event, which build() turns into an EventRecord. The code is
 * left null unless it is set.
 */
public final class EventBuilder {
    public final int kind;
    public String transportName;
    public Integer code;
    public EncodedPayload payload;
    public Long eventMillis;
    public Long uptimeMillis;
    public Map<String, String> metadata;

    public EventBuilder(int kind) {
        this.kind = kind;
    }

    public EventRecord build() {
        return new EventRecord(transportName, code, payload, eventMillis, uptimeMillis, metadata);
    }
}
