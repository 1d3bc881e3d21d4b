package com.dw.communication;

/**
 * Maps an update stage (by ModeMapper.ordinal) to a release slot. Only the stages without a Play
 * update on its way - none known (1), no update available (3), failed (9) and cancelled (10) - get
 * a slot from 1 to 4, where a release found by the direct lookup may be offered.
 */
public final class ReleaseSwitch {
    public static final int[] map = {1, 0, 2, 0, 0, 0, 0, 0, 3, 4};
}
