/*
 * Builds a static int table sized by ModeMapper.forMode(5) and sets slots 1, 4 and 3 to 1, 2 and
 * 3. Every other slot stays 0.
 */
package com.dw.communication;

public abstract class ModeSwitchMap {

    public static final int[] ordinalMap = new int[app.mapping.ModeMapper.forMode(5).length];

    static {
        try {
            ordinalMap[1] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinalMap[4] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            ordinalMap[3] = 3;
        } catch (NoSuchFieldError unused3) {
        }
    }
}
