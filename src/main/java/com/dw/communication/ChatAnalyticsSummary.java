/*
 * Turns a chat analytics JSON response into checked, read-only figures for display. The
 * constructor reads the "summary" and "dashboard" objects only when visible is true. It passes
 * each value through the static readers, which turn missing or malformed numbers into -1 or null
 * and malformed dates into an empty string. Daily samples are sorted by date and clipped to the
 * reporting period and to 30 entries. Score bands and approval statuses are kept only when their
 * labels are in the expected set. The dailyComplete and *Valid flags record whether any input
 * entry was dropped, so callers can tell partial data from full data.
 */
package com.dw.communication;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatAnalyticsSummary {
  /**
   * Counts hold -1 when absent or invalid; scoredParticipants and passCount are also -1 whenever
   * scores are disabled.
   */
  public final long participants, attempts, scoredParticipants, passCount, totalResponses;
  public final Double averagePercentage, passRate;
  public final List<TimedSample> daily;
  public final List<TimestampedText> scoreBands, approvalStatuses;
  public final boolean hasDashboard, bestCurrentBasis, canViewApprovalSummary, dailyComplete, scoresEnabled,
      notSummaryOnly, scoreBandsValid, approvalStatusesValid, approvalSummaryVisible;
  public final String periodStart, periodEnd;

  public ChatAnalyticsSummary(
      JSONObject body, boolean visible, boolean scoresEnabled, boolean approvalAuthorized,
      boolean approvalEnabled) {
    this.scoresEnabled = scoresEnabled;
    notSummaryOnly = !visible;
    JSONObject summary = visible && body != null ? body.optJSONObject("summary") : null;
    JSONObject dash = visible && body != null ? body.optJSONObject("dashboard") : null;
    hasDashboard = dash != null;
    bestCurrentBasis = dash != null && "best_current_per_participant".equals(
        dash.optString("scoreBasis"));
    participants = readCount("participants", summary);
    attempts = readCount("attempts", summary);
    scoredParticipants = scoresEnabled ? readCount("scoredParticipants", summary) : -1L;
    passCount = scoresEnabled ? readCount("passCount", summary) : -1L;
    averagePercentage = scoresEnabled ? readAveragePercentage(summary) : null;
    // Computed only on the best-current basis and only when the counts agree, e.g. 3 passes of 12
    // scored participants gives 25.0; with scores disabled both counts are -1, so the rate stays
    // null.
    passRate = bestCurrentBasis && scoredParticipants > 0 && passCount >= 0 &&
        passCount <= scoredParticipants ? passCount * 100.0 / scoredParticipants : null;
    totalResponses = readCount("totalResponses", dash);
    canViewApprovalSummary = approvalAuthorized && dash != null && dash.optBoolean(
        "canViewApprovalSummary", false);
    JSONArray dailyJson = dash == null ? null : dash.optJSONArray("daily");
    // Keyed by the normalized date so values come out in ascending date order; a later entry with
    // the same date replaces an earlier one.
    TreeMap<String, TimedSample> byDate = new TreeMap<>();
    if (dailyJson != null) {
      for (int i = 0; i < dailyJson.length(); i++) {
        JSONObject item = dailyJson.optJSONObject(i);
        if (item == null) continue;
        String at = normalizeDate(item.optString("date", ""));
        if (at.isEmpty()) continue;
        long responses = readCount("responses", item), parts = readCount("participants", item);
        // A missing or JSON-null average is accepted and stored as null, but a present average
        // outside 0 to 100 drops the whole day when scores are enabled.
        if (responses < 0 || parts < 0 ||
            (scoresEnabled && !item.isNull("averagePercentage") &&
                readAveragePercentage(item) == null)) {
          continue;
        }
        byDate.put(at, new TimedSample(
            at, responses, parts, scoresEnabled ? readAveragePercentage(item) : null));
      }
    }
    List<TimedSample> days = Collections.unmodifiableList(new ArrayList<>(byDate.values()));
    // True only when the dashboard declares UTC days over all attempts and no daily entry was
    // dropped or merged, so a duplicate date also makes it false.
    dailyComplete = dash != null && "UTC".equals(dash.optString("timeZone")) &&
        "all_attempts".equals(dash.optString("responseBasis")) && dailyJson != null &&
        dailyJson.length() > 0 && days.size() == dailyJson.length();
    String rangeStart = dash == null ? "" : normalizeDate(dash.optString("periodStart", ""));
    String rangeEnd = dash == null ? "" : normalizeDate(dash.optString("periodEnd", ""));
    // Without a valid period, fall back to the 30 days ending at the latest sample.
    if (rangeStart.isEmpty() || rangeEnd.isEmpty() || rangeStart.compareTo(rangeEnd) > 0) {
      rangeEnd = days.isEmpty() ? "" : days.get(days.size() - 1).label;
      // minusDays(29) makes a window of 30 days including the end day; with no samples both ends
      // stay empty.
      rangeStart = rangeEnd.isEmpty() ? "" : LocalDate.parse(rangeEnd).minusDays(29).toString();
    }
    periodStart = rangeStart;
    periodEnd = rangeEnd;
    ArrayList<TimedSample> filtered = new ArrayList<>();
    for (TimedSample day : days) {
      // Normalized ISO dates compare in calendar order as plain strings; both bounds are
      // inclusive, and empty bounds keep nothing.
      if (day.label.compareTo(periodStart) >= 0 && day.label.compareTo(periodEnd) <= 0) {
        filtered.add(day);
      }
    }
    while (filtered.size() > 30) filtered.remove(0);
    daily = Collections.unmodifiableList(filtered);
    JSONArray bandsJson = scoresEnabled && dash != null ? dash.optJSONArray("scoreBands") : null;
    // canViewApprovalSummary is true only when dash is non-null, so this dereference relies on
    // that check.
    JSONArray statusesJson = canViewApprovalSummary ? dash.optJSONArray("approvalStatuses") : null;
    scoreBands = readBuckets("label", bandsJson);
    approvalStatuses = readBuckets("status", statusesJson);
    // Band validity also needs the best-current basis and needs every band entry to survive
    // readBuckets.
    scoreBandsValid = bestCurrentBasis && bandsJson != null && bandsJson.length() > 0 &&
        scoreBands.size() == bandsJson.length();
    approvalStatusesValid = statusesJson != null && statusesJson.length() > 0 &&
        approvalStatuses.size() == statusesJson.length();
    boolean hasApprovalData = false;
    // Each status count is stored in the timestamp field. Any positive count counts as existing
    // approval data, which shows the summary even when approval is disabled.
    for (TimestampedText item : approvalStatuses) if (item.timestamp > 0) hasApprovalData = true;
    approvalSummaryVisible = canViewApprovalSummary && (approvalEnabled || hasApprovalData);
  }

  /**
   * Accepts only finite, non-negative whole numbers, e.g. 3.0 gives 3, while 2.5, -1, a string or
   * a missing key all give -1.
   */
  public static long readCount(String key, JSONObject object) {
    Object value = object == null ? null : object.opt(key);
    if (value instanceof Number) {
      Number number = (Number) value;
      double parsed = number.doubleValue();
      if (Double.isFinite(parsed) && parsed >= 0 && parsed <= Long.MAX_VALUE &&
          parsed == Math.rint(parsed)) {
        return number.longValue();
      }
    }
    return -1L;
  }

  public static List<TimestampedText> readBuckets(String key, JSONArray array) {
    ArrayList<TimestampedText> result = new ArrayList<>();
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        JSONObject item = array.optJSONObject(i);
        if (item == null) continue;
        String label = item.optString(key, "");
        long count = readCount("count", item);
        if (count < 0) continue;
        // Status labels must be 1 to 40 lowercase letters or underscores; other keys accept only
        // the five fixed band labels. An entry with a bad count or label is skipped rather than
        // failing the list.
        if ("status".equals(key) ? label.matches("[a-z_]{1,40}") :
            Arrays.asList("0-19%", "20-39%", "40-59%", "60-79%", "80-100%").contains(label)) {
          result.add(new TimestampedText(count, label));
        }
      }
    }
    return Collections.unmodifiableList(result);
  }

  /**
   * Returns null for anything but a finite number from 0 to 100 inclusive.
   */
  public static Double readAveragePercentage(JSONObject object) {
    Object value = object == null ? null : object.opt("averagePercentage");
    if (!(value instanceof Number)) return null;
    double parsed = ((Number) value).doubleValue();
    return Double.isFinite(parsed) && parsed >= 0 && parsed <= 100 ? parsed : null;
  }

  /**
   * Keeps only strings that parse as an ISO local date and print back identically. Unpadded or
   * other non-canonical forms, null and parse failures all become an empty string.
   */
  public static String normalizeDate(String value) {
    try {
      LocalDate parsed = LocalDate.parse(value);
      return parsed.toString().equals(value) ? value : "";
    } catch (RuntimeException ignored) { return ""; }
  }
}
