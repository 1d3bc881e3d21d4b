package com.dw.communication;

/**
 * A labelled value with a flag: a Jatayu AI status (title, explanation, action label, usable),
 * a reply-language plan (reply language, generation language, explanation, needs translation),
 * or the result of an upload (stored URL, stored name, error, success). An upload result is also
 * read under its own names: success, url, previewUrl, name and error.
 */
public final class LabeledValue {
    public final String key;
    public final String label;
    public final String value;
    public final boolean enabled;

    public final boolean success;
    public final String url;
    public final String previewUrl;
    public final String name;
    public final String error;

    public LabeledValue(String key, String label, String value, boolean enabled) {
        this.key = key;
        this.label = label;
        this.value = value;
        this.enabled = enabled;
        this.success = enabled;
        this.url = key;
        this.previewUrl = key;
        this.name = label;
        this.error = value;
    }

    public LabeledValue(String replyLanguage, String generationLanguage, boolean needsTranslation, String explanation) {
        this(replyLanguage, generationLanguage, explanation, needsTranslation);
    }

    /**
     * An upload result; a failed one has empty url and name and carries the error. Its value is the
     * stored URL once uploaded (the form cover reads it so) and the error otherwise.
     */
    public LabeledValue(boolean success, String url, String name, String error) {
        this.key = url;
        this.label = name;
        this.value = success ? url : error;
        this.enabled = success;
        this.success = success;
        this.url = url;
        this.previewUrl = url;
        this.name = name;
        this.error = error;
    }
}
