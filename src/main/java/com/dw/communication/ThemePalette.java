package com.dw.communication;

/**
 * One colour theme of the app: its id and display name, the five base colours and the shades
 * derived from them. BaseActivity copies a palette into the UiStyles fields when it themes an
 * Activity.
 */
public final class ThemePalette {
    public final String id;
    public final String name;
    public final int accent;
    public final int background;
    public final int textPrimary;
    public final int textSecondary;
    public final int surface;
    /** Cards and inputs: the surface with a trace of the accent. */
    public final int card;
    public final int divider;
    /** Outlines of boxes and unchecked controls, with at least 3:1 contrast to the accent. */
    public final int outline;
    /** Selected and pinned backgrounds. */
    public final int tint;
    public final int highlight;

    public ThemePalette(String id, String name, int accent, int background, int textPrimary,
            int textSecondary, int surface, int card, int divider, int outline, int tint, int highlight) {
        this.id = id;
        this.name = name;
        this.accent = accent;
        this.background = background;
        this.textPrimary = textPrimary;
        this.textSecondary = textSecondary;
        this.surface = surface;
        this.card = card;
        this.divider = divider;
        this.outline = outline;
        this.tint = tint;
        this.highlight = highlight;
    }

    /**
     * A light theme from its accent and background. Text and surface keep the default light
     * colours; the other shades are blended from the accent the same way BaseActivity blends an
     * element theme in light mode.
     */
    public ThemePalette(int accent, int background, String id, String name) {
        this(id, name, accent, background, 0xFF1A232B, 0xFF65717B, 0xFFFFFFFF,
                ThemePalette2.blendColor(0xFFFFFFFF, accent, 6),
                ThemePalette2.blendColor(background, accent, 18),
                ThemePalette2.adjustContrast(background, accent),
                ThemePalette2.blendColor(0xFFFFFFFF, accent, 16),
                ThemePalette2.blendColor(0xFFFFFFFF, accent, 4));
    }
}
