package com.dw.communication;

/** Short labels for document recovery rows. */
public final class DocumentLabels {
    private DocumentLabels() {
    }

    /**
     * A request or copy id shows as its first eight characters; anything else is a recovery state
     * and shows as its description.
     */
    public static String format(String value) {
        if (value != null && RecoveryUtils.isUuid(value)) {
            return value.substring(0, 8);
        }
        return RecoveryUtils.describeState(value);
    }
}
