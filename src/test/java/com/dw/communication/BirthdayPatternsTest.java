package com.dw.communication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BirthdayPatternsTest {
    @Test
    public void wishesAreFoundInsideMessagesInSeveralScripts() {
        assertTrue(BirthdayPatterns.pattern.matcher("Ravi, HAPPY  Birthday to you!").find());
        assertTrue(BirthdayPatterns.pattern.matcher("many happy returns of the day").find());
        assertTrue(BirthdayPatterns.pattern.matcher("妈妈，生日快乐！").find());
        assertTrue(BirthdayPatterns.pattern.matcher("जन्मदिन की शुभकामनाएँ").find());
        assertTrue(BirthdayPatterns.pattern.matcher("생일축하해").find());
        assertFalse(BirthdayPatterns.pattern.matcher("unhappy birthdays").find());
        assertFalse(BirthdayPatterns.pattern.matcher("the birthday party is at six").find());
    }
}
