package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreFormatterTest {
    @Test
    public void truncateTextCleansControlsAndSpacingBeforeCutting() {
        assertEquals("a b\n\nc", ScoreFormatter.truncateText(100, "  a\u0000\t b\n\n\n\nc\u0007 "));
        assertEquals("abc", ScoreFormatter.truncateText(4, "abc def"));
        assertEquals("", ScoreFormatter.truncateText(10, null));
    }

    @Test
    public void languageCodesAndNamesMapToSupportedNames() {
        assertEquals("Hindi", ScoreFormatter.toLanguageName("hi-IN"));
        assertEquals("Tamil", ScoreFormatter.toLanguageName(" Tamil "));
        assertEquals("Chinese", ScoreFormatter.toLanguageName("zh"));
        assertEquals("English", ScoreFormatter.toLanguageName("fr"));
        assertEquals("English", ScoreFormatter.toLanguageName(null));
    }

    @Test
    public void uuidsMustBeVersionedAndVariantChecked() {
        assertTrue(ScoreFormatter.isUuid(" 123e4567-e89b-42d3-a456-426614174000 "));
        assertFalse(ScoreFormatter.isUuid("123e4567-e89b-62d3-a456-426614174000"));
        assertFalse(ScoreFormatter.isUuid("123e4567-e89b-42d3-c456-426614174000"));
        assertTrue(ScoreFormatter.isUsername("ravi.k:01"));
        assertFalse(ScoreFormatter.isUsername("ravi k"));
    }
}
