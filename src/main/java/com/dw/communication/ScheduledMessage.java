/*
 * Parses and validates a message from JSON in one of two shapes, selected by the scheduled flag: a
 * scheduled message keyed by id, dueAt, status and revision, or a topic message keyed by objectId
 * and sentAt. Invalid or unavailable input throws instead of producing a partial object.
 */
package com.dw.communication;

import java.time.Instant;

import org.json.JSONException;
import org.json.JSONObject;

/** A scheduled message or a topic message, parsed and validated from JSON. */
public final class ScheduledMessage {
    public final String id;
    public final String body;
    public final String sender;
    public final String scheduledTime;
    public final String createdAt;
    public final String status;
    public final int revision;
    public final String errorCode;

    public ScheduledMessage(JSONObject object, boolean scheduled) throws JSONException {
        // Scheduled messages read "id"; topic messages read "objectId" and fall back to "id".
        id = object.optString(scheduled ? "id" : "objectId", object.optString("id"));
        if (!JsonUtils.isValidId(id)) {
            throw new IllegalArgumentException("Invalid message identity.");
        }
        // Topic messages that are deleted, view-once, carry an encrypted payload or are locked are
        // refused.
        if (!scheduled && (object.optBoolean("deleted") || object.optBoolean("viewOnce")
                || !object.optString("encryptedPayload").isEmpty()
                || "locked".equals(object.optString("deliveryState")))) {
            throw new IllegalArgumentException("This topic message is unavailable.");
        }
        body = JsonUtils.cleanText(object.getString("body"));
        sender = AppPrefs.truncatePreview(object.optString("sender"));
        scheduledTime = object.getString(scheduled ? "dueAt" : "sentAt");
        // The parsed Instant is discarded; the call only rejects a timestamp that is not ISO-8601,
        // with a DateTimeParseException.
        Instant.parse(scheduledTime);
        // For topic messages the creation time is the send time.
        createdAt = scheduled ? object.optString("createdAt") : scheduledTime;
        status = scheduled ? object.getString("status") : "";
        revision = scheduled ? object.getInt("revision") : 0;
        errorCode = AppPrefs.truncatePreview(object.optString("errorCode"));
        // Scheduled messages need a revision of at least 1 and one of four known statuses;
        // "pending" or revision 0 both fail.
        if (scheduled && (revision < 1
                || !"scheduled".equals(status)
                && !"sent".equals(status)
                && !"cancelled".equals(status)
                && !"failed".equals(status))) {
            throw new IllegalArgumentException("Invalid schedule state.");
        }
    }
}
