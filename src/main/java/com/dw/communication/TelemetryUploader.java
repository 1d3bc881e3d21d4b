/*
 * Posts a JSON telemetry payload with a bearer token and, only on a 2xx reply, stores the upload
 * time and the three counters in prefs. The connection closes and JsonUtils.telemetryInFlight
 * resets to false on every path, so the flag does not stay set after a failure or exception. run()
 * does blocking network I/O.
 */
package com.dw.communication;

import android.content.SharedPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class TelemetryUploader implements Runnable {
  public final String authToken;
  public final JSONObject payload;
  public final SharedPreferences prefs;
  public final int relayCount;
  public final int managedCount;
  public final int openCount;
  public TelemetryUploader(String authToken, JSONObject payload,
      SharedPreferences prefs, int relayCount, int managedCount, int openCount) {
    this.authToken = authToken;
    this.payload = payload;
    this.prefs = prefs;
    this.relayCount = relayCount;
    this.managedCount = managedCount;
    this.openCount = openCount;
  }
  @Override
  public void run() {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(
          "https://api.example/team-api/v1/telemetry").openConnection();
      // Connect and read each give up after 8 seconds, which bounds how long the flag stays set.
      conn.setConnectTimeout(8000);
      conn.setReadTimeout(8000);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Authorization", "Bearer " + authToken);
      conn.setRequestProperty("Content-Type", "application/json");
      try (OutputStream os = conn.getOutputStream()) {
        os.write(payload.toString().getBytes(StandardCharsets.UTF_8));
      }
      // Integer division maps 200 to 299 onto 2; a 3xx, 4xx or 5xx reply leaves prefs untouched.
      if (conn.getResponseCode() / 100 == 2) {
        // Checkpoint the counters only after a successful upload.
        prefs.edit()
            .putLong("last", System.currentTimeMillis())
            .putInt("relay", relayCount)
            .putInt("managed", managedCount)
            .putInt("opens", openCount)
            .apply();
      }
    } catch (Throwable ignored) {
      // Best effort; failures are ignored.
    } finally {
      if (conn != null) conn.disconnect();
      JsonUtils.telemetryInFlight = false;
    }
  }
}
