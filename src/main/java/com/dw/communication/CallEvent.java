package com.dw.communication;

import org.json.JSONObject;

/**
 * One call between two people: who calls whom, in which chat, its type, state and transport.
 * ChatUtils.putCallExtras and readIncomingCall carry the same fields through an intent.
 */
public final class CallEvent {
    public final String objectId;
    public final String caller;
    public final String callerEmail;
    public final String target;
    public final String targetEmail;
    public final String conversationId;
    public final String callType;
    public final String state;
    public final String callTime;
    public final String transport;
    /** The names the call page shows the caller and the callee (CallActivity.buildCallIntent). */
    public String callerName;
    public String calleeName;

    public CallEvent(String objectId, String caller, String callerEmail, String target, String targetEmail,
                     String conversationId, String callType, String state, String callTime, String transport) {
        this.objectId = objectId;
        this.caller = caller;
        this.callerEmail = callerEmail;
        this.target = target;
        this.targetEmail = targetEmail;
        this.conversationId = conversationId;
        this.callType = callType;
        this.state = state;
        this.callTime = callTime;
        this.transport = transport;
        this.callerName = caller;
        this.calleeName = target;
    }

    /** A call as the backend returns it; the room id stands in when the call has no id of its own. */
    public CallEvent(JSONObject call, String provider) {
        this(call.optString("id", call.optString("roomId")),
                call.optString("callerName").isEmpty() ? call.optString("caller") : call.optString("callerName"),
                call.optString("callerEmail"),
                call.optString("target"),
                call.optString("targetEmail"),
                call.optString("conversationId"),
                call.optString("callType", "voice"),
                // A call rung here that nobody answered is listed as missed.
                call.optBoolean("missed") ? "missed" : call.optString("state"),
                call.optString("callTime"),
                call.optString("transport", provider == null ? "" : provider));
        if (!call.optString("targetName").isEmpty()) calleeName = call.optString("targetName");
    }
}
