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
    public ScriptureSpec(String key, String label, String fileName, float minScale,
                  float maxScale) {
        this.key = key;
        this.label = label;
        this.fileName = fileName;
        this.minScale = minScale;
        this.maxScale = maxScale;
        resourceKey = DialogHelper.concat("eagle-scripture-", key);
    }
}
