/*
 * Holds a key, label, value and enabled flag. The three constructors differ in argument order and
 * in which null strings they turn into empty strings.
 */
package com.dw.communication;

/** Holds a key, label, value and enabled flag; some constructors store null text as empty. */
public final class UploadResult {
    public final String key;
    public final String label;
    public final String value;
    public final boolean enabled;

    /**
     * Only value is normalized here; key and label keep null.
     */
    public UploadResult(String key, String label, boolean enabled, String value) {
        this.key = key;
        this.label = label;
        this.enabled = enabled;
        this.value = value == null ? "" : value;
    }

    /**
     * Stores every argument as given, including null.
     */
    public UploadResult(String key, String label, String value, boolean enabled) {
        this.key = key;
        this.label = label;
        this.value = value;
        this.enabled = enabled;
    }

    /**
     * key and label become "" when null, but value may stay null.
     */
    public UploadResult(boolean enabled, String key, String label, String value) {
        this.enabled = enabled;
        this.key = key == null ? "" : key;
        this.label = label == null ? "" : label;
        this.value = value;
    }
}
