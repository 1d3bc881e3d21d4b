package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThinkTagStripperTest {
    @Test
    public void aDraftReplyLosesItsReasoningAndLineBreaks() {
        GenerationResult result = ThinkTagStripper.prepareDraft("<think>plan it</think>Sure,\n  see you  at five.", "reply", false);
        assertTrue(result.ok);
        assertTrue(result.hadThinkTags);
        assertEquals("Sure, see you at five.", result.text);
    }

    @Test
    public void unclosedReasoningOrRequestedThinkingFails() {
        GenerationResult unclosed = ThinkTagStripper.stripThinkTags("<think>never ends", false);
        assertTrue(unclosed.hadUnclosedThink);
        assertFalse(unclosed.ok);
        GenerationResult thinking = ThinkTagStripper.stripThinkTags("An answer.", true);
        assertFalse(thinking.ok);
        assertEquals("", thinking.text);
    }

    @Test
    public void anOverlongReplyIsCutBackToItsLastSentence() {
        String sentence = "This sentence is long enough to count. ";
        StringBuilder text = new StringBuilder();
        while (text.length() < 300) text.append(sentence);
        GenerationResult result = ThinkTagStripper.prepareDraft(text.toString(), "reply", false);
        assertTrue(result.text.length() <= 280);
        assertTrue(result.text.endsWith("count."));
        GenerationResult summary = ThinkTagStripper.prepareDraft(text.toString(), "summary", false);
        assertEquals(text.toString().trim(), summary.text);
    }
}
