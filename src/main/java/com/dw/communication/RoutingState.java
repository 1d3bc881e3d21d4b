/*
 * Process-wide holder for relay routing: a lazily created singleton keeps the latest validated
 * RelayConfig, the current user id and a request rate limiter. parseConfig replaces config only
 * when the JSON passes every check, isActiveForUser reads that config together with currentUserId,
 * and recordRequest feeds the sliding window that sets blockedUntil, which isCoolingDown compares
 * with the clock. invokeSafely turns a connector call into a result triple instead of an
 * exception.
 */
package com.dw.communication;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoutingState {
  public static final String[] relayUrls = new String[] {
    "https://relay.app.example/relay/routes.json",
    "https://downloads.app.example/manifests/latest/relay-routes.json"
  };
  public static final Pattern uuidPattern = Pattern.compile(
    "^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");
  public static volatile RoutingState instance;

  public final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory(10));
  public final ConnectionPool client;
  public final String baseUrl;
  public volatile RelayConfig config;
  public volatile String currentUserId = "";
  public final ArrayDeque recentRequestTimes = new ArrayDeque();
  public volatile long blockedUntil;
  public final long maxRequests = 3L;
  public final long windowMs = 60_000L;
  public final long cooldownMs = 300_000L;
  public final long retryDelayMs = 1_500L;
  public final long timeoutMs = 6_000L;
  public final AtomicInteger attemptCount = new AtomicInteger();
  public final AtomicInteger failureCount = new AtomicInteger();
  public final AtomicInteger tripCount = new AtomicInteger();

  public static RoutingState getInstance() {
    if (instance == null) {
      synchronized (RoutingState.class) {
        // The second null check inside the lock stops two racing threads from each building an
        // instance; volatile on instance makes the finished object visible to readers that skip
        // the lock.
        if (instance == null) instance = new RoutingState(new ConnectionPool(10));
      }
    }
    return instance;
  }

  public RoutingState(ConnectionPool client) {
    this.client = client;
    this.baseUrl = "https://YOUR_PROJECT_REF.supabase.co".replaceAll("/+$", "");
  }

  public final boolean isCoolingDown() {
    return System.currentTimeMillis() < blockedUntil;
  }

  public final boolean isActiveForUser() {
    // Reading the volatile field once keeps every check on the same config snapshot; an empty user
    // id is never active.
    RelayConfig current = config;
    return current != null && current.enabled && !current.killSwitch && !currentUserId.isEmpty()
      && current.users.contains(currentUserId);
  }

  public final boolean parseConfig(String text) {
    RelayConfig parsed = null;
    try {
      JSONObject json = new JSONObject(text);
      if (json.optInt("schema", 0) == 1) {
        String relayBase = json.optString("relayBase", "").replaceAll("/+$", "");
        // Accepts only https with a host, optional port and optional path, with no query or
        // fragment; anything else leaves the old config in place.
        if (relayBase.matches("^https://[A-Za-z0-9.-]+(:\\d+)?(/[A-Za-z0-9._~/-]*)?$")) {
          HashSet users = new HashSet();
          JSONArray array = json.optJSONArray("users");
          if (array != null) {
            for (int index = 0; index < array.length(); ++index) {
              // Lowercased first because uuidPattern allows only lowercase hex; entries that still
              // fail are dropped and duplicates collapse in the set.
              String value = array.optString(index, "").toLowerCase(Locale.ROOT);
              if (uuidPattern.matcher(value).matches()) users.add(value);
            }
          }
          // Clamped to 200..3000 ms with default 800: 50 becomes 200, 5000 becomes 3000.
          long hedgeMs = Math.max(200L, Math.min(3_000L, json.optLong("hedgeMs", 800L)));
          // Seconds clamped to 10..600 then turned into milliseconds: the default 30 gives 30000,
          // 0 gives 10000.
          long refreshMs = Math.max(10L, Math.min(600L, json.optLong("refreshSeconds", 30L))) * 1_000L;
          parsed = new RelayConfig(json.optBoolean("enabled", false), json.optBoolean("killSwitch", false),
            relayBase, users, hedgeMs, refreshMs);
        }
      }
    } catch (Exception errors) {
    }
    if (parsed == null) return false;
    config = parsed;
    return true;
  }

  // Starts a cooldown once too many requests fall inside the sliding window.
  public final synchronized void recordRequest() {
    long nowMs = System.currentTimeMillis();
    // Drops timestamps more than windowMs old; one exactly 60000 ms old still counts.
    while (!recentRequestTimes.isEmpty() && (nowMs - (Long) recentRequestTimes.peekFirst()) > windowMs) {
      recentRequestTimes.pollFirst();
    }
    recentRequestTimes.addLast(nowMs);
    // With maxRequests 3 the third call inside the window trips: blockedUntil becomes now + 300000
    // and the window restarts empty.
    if (recentRequestTimes.size() >= maxRequests) {
      blockedUntil = nowMs + cooldownMs;
      recentRequestTimes.clear();
      tripCount.incrementAndGet();
    }
  }

  /**
   * Returns {identity, result, null} on success or {identity, null, exception} on failure, so
   * callers sort outcomes by slot; the timeoutMs parameter shadows the field.
   */
  public static Object[] invokeSafely(String identity, String method, Connector request,
      int retryCount, int timeoutMs) {
    try {
      return new Object[]{identity, request.connect(retryCount, method, timeoutMs), null};
    } catch (Exception errors) {
      return new Object[]{identity, null, errors};
    }
  }
}
