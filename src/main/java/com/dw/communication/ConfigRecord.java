package com.dw.communication;

import java.util.List;

/**
 * Text fields go through StringUtils.normalizeText and items through StringUtils.uniqueNonEmpty
 * when built.
 */
public final class ConfigRecord {
    public final String title;
    public final String description;
    public final List items;

    public ConfigRecord(String title, String description, List items) {
        this.title = StringUtils.normalizeText(title);
        this.description = StringUtils.normalizeText(description);
        this.items = StringUtils.uniqueNonEmpty(items);
    }
}
