package com.dw.communication;

import org.json.JSONObject;

/**
 * The reply to one request of a mini-app page: whether it worked, the action it answers, the data
 * or the error to show, and which bridge it belongs to.
 */
public final class BridgeResult {
    public final boolean ok;
    public final String action;
    public final JSONObject data;
    public final String error;
    public final int kind;

    public BridgeResult(boolean ok, String action, JSONObject data, String error, int kind) {
        this.ok = ok;
        this.action = action;
        this.data = data;
        this.error = error;
        this.kind = kind;
    }
}
