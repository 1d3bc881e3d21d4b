package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ChatAnalyticsSummaryTest {
    @Test
    public void bucketsKeepOnlyKnownLabelsWithWholeCounts() throws Exception {
        JSONArray bands = new JSONArray()
                .put(new JSONObject().put("label", "80-100%").put("count", 3.0))
                .put(new JSONObject().put("label", "80-99%").put("count", 1))
                .put(new JSONObject().put("label", "0-19%").put("count", 2.5))
                .put("not an object");
        List<TimestampedText> read = ChatAnalyticsSummary.readBuckets("label", bands);
        assertEquals(1, read.size());
        assertEquals("80-100%", read.get(0).text);
        assertEquals(3L, read.get(0).timestamp);
        JSONArray statuses = new JSONArray()
                .put(new JSONObject().put("status", "awaiting_review").put("count", 0))
                .put(new JSONObject().put("status", "Approved").put("count", 4))
                .put(new JSONObject().put("status", "rejected").put("count", -1));
        assertEquals(1, ChatAnalyticsSummary.readBuckets("status", statuses).size());
    }

    @Test
    public void countsPercentagesAndDatesAreRead() throws Exception {
        assertEquals(-1L, ChatAnalyticsSummary.readCount("count", new JSONObject().put("count", "5")));
        assertEquals(-1L, ChatAnalyticsSummary.readCount("count", null));
        assertEquals(100.0, ChatAnalyticsSummary.readAveragePercentage(new JSONObject().put("averagePercentage", 100)), 0);
        assertNull(ChatAnalyticsSummary.readAveragePercentage(new JSONObject().put("averagePercentage", 100.5)));
        assertEquals("2026-03-01", ChatAnalyticsSummary.normalizeDate("2026-03-01"));
        assertEquals("", ChatAnalyticsSummary.normalizeDate("2026-3-1"));
        assertEquals("", ChatAnalyticsSummary.normalizeDate(null));
    }
}
