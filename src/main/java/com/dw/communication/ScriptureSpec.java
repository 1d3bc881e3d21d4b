package com.dw.communication;

import app.bridge.DialogHelper;

/**
 * Describes one scripture entry. Key, file and scale range are fixed, while visible, enabled and
 * locked can change later.
 */
public final class ScriptureSpec {
    public final String key;
    public final String label;
    public final String fileName;
    public final String resourceKey;
    public final float minScale;
    public final float maxScale;
    public boolean visible;
    public boolean enabled;
    public boolean locked;
    public final String requestId;
    public boolean started;
    public boolean failed;
    public ScriptureSpec(String key, String label, String fileName, float minScale,
                  float maxScale) {
        this(key, label, key, fileName, null, null, minScale, maxScale);
    }

    /* A mini-app speech request: the page's request id, the text for the Hindi voice (label) and
       the phonetic text for the English fallback (fileName). A null key or resourceKey is made from
       the request id; the voice is chosen by the activity, not by language. */
    public ScriptureSpec(String requestId, String label, String key, String fileName, String language,
                  String resourceKey, float minScale, float maxScale) {
        this.requestId = requestId;
        this.key = key != null ? key : requestId;
        this.label = label;
        this.fileName = fileName;
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.resourceKey = resourceKey != null ? resourceKey
                : DialogHelper.concat("eagle-scripture-", this.key);
    }
}
