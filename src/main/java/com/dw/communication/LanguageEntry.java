package com.dw.communication;

/**
 * One language of the intro: its name, and the app's title and tagline written in it, which the
 * intro types out as its title and subtitle.
 */
public final class LanguageEntry {
    public final String name;
    public final String title;
    public final String subtitle;

    public LanguageEntry(String name, String title, String subtitle) {
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
    }
}
