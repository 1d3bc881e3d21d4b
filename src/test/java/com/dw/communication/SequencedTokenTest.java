package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SequencedTokenTest {
    @Test
    public void oneRequestAtATimeEachCompletedOnce() {
        SequencedToken token = new SequencedToken();
        assertEquals(1L, token.begin());
        assertEquals(-1L, token.begin());
        assertFalse(token.complete(0L));
        assertTrue(token.complete(1L));
        assertFalse(token.complete(1L));
        assertEquals(2L, token.begin());
    }

    @Test
    public void closeEndsTheRunningRequestForGood() {
        SequencedToken token = new SequencedToken();
        long seq = token.begin();
        token.close();
        assertFalse(token.isCurrent(seq));
        assertFalse(token.complete(seq));
        assertEquals(-1L, token.begin());
    }
}
