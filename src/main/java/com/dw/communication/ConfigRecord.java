package com.dw.communication;

import java.util.List;

/**
 * Text fields go through CommunicatorUtils.normalizeText and items through CommunicatorUtils.uniqueNonEmpty
 * when built.
 */
public final class ConfigRecord {
    public final String title;
    public final String description;
    public final List items;

    public ConfigRecord(String title, String description, List items) {
        this.title = CommunicatorUtils.normalizeText(title);
        this.description = CommunicatorUtils.normalizeText(description);
        this.items = CommunicatorUtils.uniqueNonEmpty(items);
    }
}
