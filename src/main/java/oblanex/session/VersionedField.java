/*
 * Extends j_2, passing baseCode and baseMessage to its constructor and adding its own code,
 * timestamp and message fields, all fixed at construction.
 */
package oblanex.session;

import androidx.datastore.preferences.protobuf.j_2;

public final class VersionedField
extends j_2 {
    public final int code;
    public final long timestamp;
    public final String message;

    public VersionedField(int baseCode, String baseMessage, int code, long timestamp, String message) {
        super(baseCode, baseMessage);
        this.code = code;
        this.timestamp = timestamp;
        this.message = message;
    }
}
