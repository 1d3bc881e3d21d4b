package com.dw.communication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlatingInstructionParserTest {
    @Test
    public void currentInstructionsTranslateToEnglish() {
        assertEquals("For thickening plating and reinforcement plating, set the current to 2A for 1 minute.",
                PlatingInstructionParser.translateInstructions("加厚及加固设置电流 2 a，时间为 1 分钟", "Chinese", "english"));
    }

    @Test
    public void greetingAndHullCellTestLeadTheTranslation() {
        assertEquals("Hello Mary O'neil,\nRun the Hull cell test.\nFor diamond loading, set the current to 2.5A for 10 minutes.",
                PlatingInstructionParser.translateInstructions(
                        "HELLO mary o'neil,\n打哈氏片，上砂设置电流 2.5 a，时间为 10 分钟。", "Chinese", "English"));
    }

    @Test
    public void anythingNotFullyUnderstoodGivesNoTranslation() {
        assertEquals("", PlatingInstructionParser.translateInstructions("镀铬设置电流 2 a，时间为 1 分钟", "Chinese", "English"));
        assertEquals("", PlatingInstructionParser.translateInstructions("请注意。加厚设置电流 2 a，时间为 1 分钟", "Chinese", "English"));
        assertEquals("", PlatingInstructionParser.translateInstructions("Hello Mary\n打哈氏片", "Chinese", "English"));
        assertEquals("", PlatingInstructionParser.translateInstructions("加厚设置电流 2 a，时间为 1 分钟", "English", "Chinese"));
    }
}
