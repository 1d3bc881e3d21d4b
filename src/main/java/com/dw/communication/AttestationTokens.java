/*
 * Produces site attestation tokens tied to 30-second time windows and scores how strongly a
 * check-in is backed by a QR scan, a location and nearby Bluetooth peers. It also packs an event
 * and that score into JSON. buildToken signs the site id and window through hmacCode, and
 * isCurrentWindow accepts a token from the current window or either neighbour. toJson calls
 * assessTrust itself, so the reported level always matches the reported inputs.
 */
package com.dw.communication;

import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AttestationTokens {
    public static final UUID namespace = UUID.fromString("6e6f8c2a-3d4b-4c0e-9a51-ea61e0a77e60");
    public static final java.util.regex.Pattern hexId8Pattern = java.util.regex.Pattern.compile("[a-f0-9]{8}");
    public static final java.util.regex.Pattern shortIdPattern = java.util.regex.Pattern.compile("[a-f0-9]{8}");

    /**
     * Colons become spaces because they separate token fields. Control characters are also
     * blanked, whitespace is collapsed and the result is cut to 60 characters, so "Main:\tSite"
     * becomes "Main Site".
     */
    public static String sanitizeLabel(String raw) {
        String s = (raw == null ? "" : raw);
        s = s.replaceAll("[\\p{Cntrl}:]", " ").trim().replaceAll("\\s+", " ");
        if (s.length() > 60) {
            s = s.substring(0, 60);
        }
        return s;
    }

    /**
     * Signs "siteId:window" with HMAC-SHA256 and keeps the first eight hex characters, 32 bits of
     * the MAC; any provider or key failure is rethrown unchecked.
     */
    public static String hmacCode(long window, String siteId, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] sig = mac.doFinal((siteId + ":" + window).getBytes(StandardCharsets.UTF_8));
            String hex = RecoveryUtils.toHex(sig);
            return hex.substring(0, 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh QR gives 2 points and a usable location 1, plus 1 more if it was checked against the
     * site area. Any peer gives 1, and two or more give another 1. A mock, imprecise (over 100 m)
     * or outside location adds a caveat and no points. Levels are 4+ Strong, 2–3 Good, 1 Basic, 0
     * None; fresh QR, checked inside location and one peer score 5, Strong.
     */
    public static app.remote.BackendClient assessTrust(boolean qrFresh, LocationSample location, int btPeers) {
        int score = 0;
        List<String> factors = new ArrayList<>();
        List<String> caveats = new ArrayList<>();
        if (qrFresh) {
            score += 2;
            factors.add("QR check");
        }
        if (location != null) {
            int acc = location.accuracyMeters;
            if (location.mock) {
                caveats.add("Location came from a mock location app");
            } else if (acc > 100) {
                caveats.add("Location was too imprecise (±" + acc + " m)");
            } else if (!location.checked || location.inside) {
                score++;
                factors.add("Location record");
                if (location.checked) {
                    score++;
                }
            } else {
                caveats.add("Location was outside the site area (" + location.distanceMeters + " m away)");
            }
        }
        if (btPeers > 0) {
            score++;
            factors.add("On-site Bluetooth check");
        }
        if (btPeers >= 2) {
            score++;
            factors.add("Peer confirmation");
        }
        String level;
        if (score >= 4) {
            level = "Strong";
        } else if (score >= 2) {
            level = "Good";
        } else if (score >= 1) {
            level = "Basic";
        } else {
            level = "None";
        }
        // Any caveat demotes Strong to Good and leaves lower levels alone; fresh QR plus two peers
        // scores 4, but an outside location turns it into Good.
        if (!caveats.isEmpty() && "Strong".equals(level)) {
            level = "Good";
        }
        return new app.remote.BackendClient(level, factors, caveats, 8);
    }

    public static boolean isCurrentWindow(ChunkInfo token, long now) {
        // Window numbers count 30-second periods since the epoch; at now = 1,000,000 ms the window
        // is 33, so tokens for windows 32 to 34 pass.
        return token != null && Math.abs(Math.floorDiv(now / 1000, 30) - token.size) <= 1;
    }

    public static String buildToken(SiteInfo site, byte[] secret, long now) {
        long window = Math.floorDiv(now / 1000, 30);
        String siteId = site.id;
        // Coordinates are rounded to four decimals and joined with the radius; a site without a
        // location writes "-" so the field count stays fixed.
        String lat = site.hasLocation
                ? String.format(Locale.ROOT, "%.4f,%.4f,%d", roundTo(4, site.latitude), roundTo(4, site.longitude), site.radius)
                : "-";
        // URL-safe Base64 without padding keeps the label free of colons, which the token uses as
        // separators.
        String label = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(sanitizeLabel(site.name).getBytes(StandardCharsets.UTF_8));
        return "eagle-att:v1:" + siteId + ":" + window + ":" + hmacCode(window, siteId, secret) + ":" + lat + ":" + label;
    }

    public static JSONObject toJson(
            String event,
            ChunkInfo site,
            boolean qrFresh,
            LocationSample location,
            int btPeers,
            long at,
            ZoneId zone
    ) throws JSONException {
        app.remote.BackendClient trust = assessTrust(qrFresh, location, btPeers);
        // site's chunkSha256 is read as the SiteInfo, its size as the window and its sha256 as the
        // code. A null site gets a placeholder name and no siteId, window, code or qrFresh fields,
        // and negative peer counts are written as 0.
        JSONObject json = new JSONObject()
                .put("type", event)
                .put("at", at)
                .put("zone", zone.getId())
                .put("site", site != null ? ((SiteInfo) site.chunkSha256).name : sanitizeLabel("Unspecified site"))
                .put("level", ((String) trust.context))
                .put("bluetoothPeers", Math.max(0, btPeers));
        if (site != null) {
            json.put("siteId", ((SiteInfo) site.chunkSha256).id)
                    .put("window", site.size)
                    .put("code", ((String) site.sha256))
                    .put("qrFresh", qrFresh);
        }
        if (location != null) {
            json.put("location", new JSONObject()
                    .put("lat", location.latitude)
                    .put("lon", location.longitude)
                    .put("accuracyM", location.accuracyMeters)
                    .put("distanceM", location.distanceMeters)
                    .put("inside", location.inside)
                    .put("checked", location.checked)
                    .put("mock", location.mock));
        }
        return json;
    }

    /**
     * Scales, rounds half up and scales back: roundTo(4, 12.345678) gives 123456.78, rounds to
     * 123457, then divides back to 12.3457.
     */
    public static double roundTo(int decimals, double value) {
        double p = Math.pow(10, decimals);
        return Math.round(value * p) / p;
    }
}
