/*
 * Holds normalized text fields and a list of unique non-empty highlights, both built by
 * CommunicatorUtils. The constructor's parameters shift by one: key becomes title, title becomes
 * subtitle, subtitle becomes footer and quote becomes label.
 */
package com.dw.communication;

import java.util.List;

public final class OrgNode {
    public final String title;
    public final String subtitle;
    public final String footer;
    public final String label;
    public final List items;

    public OrgNode(String key, String title, String subtitle, String quote, List highlights) {
        this.title = CommunicatorUtils.normalizeText(key);
        this.subtitle = CommunicatorUtils.normalizeText(title);
        this.footer = CommunicatorUtils.normalizeText(subtitle);
        this.label = CommunicatorUtils.normalizeText(quote);
        this.items = CommunicatorUtils.uniqueNonEmpty(highlights);
    }
}
