package com.dw.communication;

/**
 * Maps a prompt kind (by ModeMapper.ordinal) to the action of InAppUpdateController's prompt
 * switch: 1 starts a flexible update (kind 2), 2 resumes an immediate update (kind 5), 3 asks to
 * restart (kind 4) and 0 falls through to the release and check dialogs (kinds 1 and 3).
 */
public final class PromptSwitch {
    public static final int[] map = {0, 1, 0, 3, 2};
}
