package com.dw.communication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RetryPolicyTest {
    @Test
    public void backoffDoublesPerAttemptFromAFloorUpToACap() {
        assertEquals(800L, RetryPolicy.computeBackoff(100L, 3));
        assertEquals(80L, RetryPolicy.computeBackoff(10L, 0));
        assertEquals(80L, RetryPolicy.computeBackoff(10L, -4));
        assertEquals(2560L, RetryPolicy.computeBackoff(80L, 5));
        assertEquals(5000L, RetryPolicy.computeBackoff(80L, 6));
        // attempts past 6 count as 6
        assertEquals(RetryPolicy.computeBackoff(100L, 6), RetryPolicy.computeBackoff(100L, 60));
        assertEquals(5000L, RetryPolicy.computeBackoff(Long.MAX_VALUE / 2, 3));
    }
}
