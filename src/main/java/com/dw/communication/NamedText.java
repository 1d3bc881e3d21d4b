/*
 * Pairs a text, normalized as a UUID by WorkValidation on construction, with a tag that is stored
 * unchanged.
 */
package com.dw.communication;

public final class NamedText {
    public final String text;
    public final String tag;

    public NamedText(String text, String tag) {
        this.text = WorkValidation.normalizeUuid(text);
        this.tag = tag;
    }
}
