/*
 * Holds the fixed list of light palettes and the color helpers used for contrast.
 * relativeLuminance linearizes each sRGB channel and weights them, blendColor mixes two colors
 * channel by channel, and adjustContrast searches blends toward the background for one with at
 * least 3:1 contrast against the foreground. findTheme looks up a palette by id and falls back to
 * the first one, while darkTheme builds a separate dark palette.
 */
package com.dw.communication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ThemePalette2 {
    /**
     * The list cannot be modified, and its first entry is what findTheme returns for unknown ids.
     */
    public static final List themes = Collections.unmodifiableList(Arrays.asList(
            new ThemePalette(0xFF086EA6, 0xFFFAFCFE, "eagle-paper", "Eagle on Paper"),
            new ThemePalette(0xFF006D77, 0xFFE9EEF0, "teal-pearl", "Teal on Pearl"),
            new ThemePalette(0xFFA73855, 0xFFE9EEF0, "berry-pearl", "Berry on Pearl"),
            new ThemePalette(0xFF50586C, 0xFFDCE2F0, "graphite-mist", "Graphite on Mist"),
            new ThemePalette(0xFF4B0082, 0xFFE6D6FF, "purple-lilac", "Purple on Lilac"),
            new ThemePalette(0xFF800020, 0xFFF5E6CA, "burgundy-beige", "Burgundy on Beige"),
            new ThemePalette(0xFF00203F, 0xFFADEFD1, "ink-mint", "Ink on Mint")
    ));

    public static double relativeLuminance(int color) {
        double red = linearizeChannel((color >> 16) & 255);
        double green = linearizeChannel((color >> 8) & 255);
        double blue = linearizeChannel(color & 255);
        return 0.2126 * red + 0.7152 * green + 0.0722 * blue;
    }

    public static double linearizeChannel(int channel) {
        double value = channel / 255.0;
        return value <= 0.04045 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4);
    }

    /**
     * toWeight is the percentage taken from to, and the +50 rounds to the nearest value. For
     * example, a channel of 0 moving toward 255 at weight 70 gives (0*30 + 255*70 + 50)/100 = 179.
     * The result's alpha is always 255, whatever alpha the inputs had.
     */
    public static int blendColor(int from, int to, int toWeight) {
        int alpha = 255 << 24;
        for (int shift : new int[] { 16, 8, 0 }) {
            int source = (from >> shift) & 255;
            int target = (to >> shift) & 255;
            int blended = (source * (100 - toWeight)
                    + target * toWeight + 50) / 100;
            alpha |= blended << shift;
        }
        return alpha;
    }

    public static int adjustContrast(int foreground, int background) {
        // The weight starts at 70 and rises by 1 toward the background, and the first blend whose
        // luminance ratio with the foreground reaches 3.0 is returned. If no weight up to 99
        // qualifies, the plain background is returned.
        for (int weight = 70; weight < 100; weight++) {
            int color = blendColor(foreground, background, weight);
            double first = relativeLuminance(color);
            double second = relativeLuminance(foreground);
            double light = Math.max(first, second);
            double dark = Math.min(first, second);
            if ((light + 0.05) / (dark + 0.05) >= 3.0) return color;
        }
        return background;
    }

    public static ThemePalette findTheme(String id) {
        List themes = ThemePalette2.themes;
        for (Object candidate : themes) {
            final ThemePalette theme = (ThemePalette) candidate;
            if (theme.id.equals(id)) return theme;
        }
        // Unknown or null ids reach this line, because equals(null) is false for every palette.
        return (ThemePalette) themes.get(0);
    }

    public static ThemePalette darkTheme() {
        return new ThemePalette("eagle-dark", "Eagle Dark", 0xFF5DB3E8, 0xFF111920, 0xFFE6EDF2,
                0xFFA9BAC7, 0xFF18222B, 0xFF1F2D38, 0xFF2B3B48, 0xFF6F8597,
                0xFF1D4664, 0xFF1A2631);
    }
}
