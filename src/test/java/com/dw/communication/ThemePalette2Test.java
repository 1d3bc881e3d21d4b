package com.dw.communication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ThemePalette2Test {
    @Test
    public void blendRoundsToNearestAndIsOpaque() {
        // (0 * 50 + 255 * 50 + 50) / 100 = 128 on every channel
        assertEquals(0xFF808080, ThemePalette2.blendColor(0x00000000, 0xFFFFFFFF, 50));
        assertEquals(0xFF123456, ThemePalette2.blendColor(0x00123456, 0xFFFFFFFF, 0));
        assertEquals(1.0, ThemePalette2.relativeLuminance(0x00FFFFFF), 1e-9);
        assertEquals(0.0, ThemePalette2.relativeLuminance(0xFF000000), 1e-9);
    }

    @Test
    public void outlinesTakeTheFirstBlendWithThreeToOneContrast() {
        // weight 70 toward white gives 179 = 0xB3, already well over 3:1 against black
        assertEquals(0xFFB3B3B3, ThemePalette2.adjustContrast(0xFF000000, 0xFFFFFFFF));
        // no blend of a colour with itself reaches 3:1, so the background is kept
        assertEquals(0xFF777777, ThemePalette2.adjustContrast(0xFF777777, 0xFF777777));
    }

    @Test
    public void unknownThemeIdsFallBackToTheFirstTheme() {
        assertEquals("ink-mint", ThemePalette2.findTheme("ink-mint").id);
        assertEquals("eagle-paper", ThemePalette2.findTheme("neon").id);
        assertEquals("eagle-paper", ThemePalette2.findTheme(null).id);
    }
}
