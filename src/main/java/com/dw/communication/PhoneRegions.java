package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/** Phone-region facts backed by libphonenumber. */
public abstract class PhoneRegions {
    public static final s4.c phoneUtil;
    public static final List<Country> regions;

    static {
        s4.c instance;
        synchronized (s4.c.class) {
            if (s4.c.u == null) {
                u4.a_2 defaults = u4.a_2.d;
                v4.a_2 metadataLoader = defaults.b;
                if (metadataLoader == null) {
                    throw new IllegalArgumentException("metadataLoader could not be null.");
                }
                h1.r_2 metadataSource = new h1.r_2(defaults.c, metadataLoader, defaults.a);
                HashMap countryCodeToRegions = com.google.android.gms.internal.mlkit_genai_proofreading.oj.a();
                s4.c created = new s4.c(metadataSource, countryCodeToRegions);
                // Taking the same class lock again is re-entrant in Java, so this does not block.
                synchronized (s4.c.class) {
                    s4.c.u = created;
                }
            }
            instance = s4.c.u;
        }
        phoneUtil = instance;
        Locale locale = Locale.getDefault();
        ArrayList<Country> values = new ArrayList<>();
        for (Object entry : Collections.unmodifiableSet(phoneUtil.f)) {
            String code = (String) entry;
            String name = new Locale.Builder().setRegion(code).build().getDisplayCountry(locale);
            // Falls back to the raw region code when the locale gives no display name.
            if (name == null || name.trim().isEmpty()) name = code;
            StringBuilder dialing = new StringBuilder("+");
            int callingCode;
            if (code != null && phoneUtil.f.contains(code)) {
                s4.e_2 metadata = phoneUtil.c(code);
                if (metadata == null) {
                    throw new IllegalArgumentException("Invalid region code: " + code);
                }
                callingCode = metadata.Q;
            } else {
                s4.c.h.log(Level.WARNING,
                        new StringBuilder("Invalid or missing region code (").append(code == null ? "null" : code)
                        .append(") provided.").toString());
                callingCode = 0;
            }
            String dialingCode = dialing.append(callingCode).toString();
            values.add(new Country(code, name, dialingCode));
        }
        // Sorts by priority, then by name ignoring case, then by code, so the order stays fixed
        // even when two display names match.
        values.sort(Comparator.comparingInt(Country::sortPriority)
                .thenComparing(Country::displayName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(Country::regionCode));
        regions = Collections.unmodifiableList(values);
    }

    /**
     * Returns 0 for a null, blank or unknown code, which is the first sorted entry. A miss looks
     * the same as a real match at index 0.
     */
    public static int regionIndex(String code) {
        String wanted = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        for (int i = 0; i < regions.size(); i++) if (regions.get(i).code.equals(wanted)) return i;
        return 0;
    }

    /**
     * Only a default locale with country "CN" gives "CN". Every other locale, including one with
     * no country, gives "IN".
     */
    public static String defaultRegionCode() {
        if ("CN".equals(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT))) return "CN";
        return "IN";
    }

    public static Payload parsePhoneNumber(String value, String fallbackRegion) {
        String wireValue = AccountStore.normalizePhone(value);
        // Input without a leading "+" is not parsed. Only its digits are kept, e.g. "(080) 123"
        // becomes "080123", under the normalized fallback region.
        if (!wireValue.startsWith("+")) {
            return new Payload(normalizeRegion(fallbackRegion), wireValue.replaceAll("\\D", ""), false);
        }
        try {
            s4.h_2 parsed = phoneUtil.n(wireValue, null);
            String parsedRegion = phoneUtil.h(parsed);
            // A null or empty parsed region falls back to the normalized fallback.
            String regionCode = parsedRegion == null || parsedRegion.isEmpty()
                    ? normalizeRegion(fallbackRegion)
                    : parsedRegion;
            return new Payload(regionCode, s4.c.e(parsed), false);
        } catch (s4.b_2 ignored) {
            return new Payload(normalizeRegion(fallbackRegion), "", false);
        }
    }

    /**
     * Trims and upper-cases, e.g. " us " becomes "US" when that code is in the set. Anything else,
     * including null, becomes "IN".
     */
    public static String normalizeRegion(String code) {
        String normalized = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        return Collections.unmodifiableSet(phoneUtil.f).contains(normalized) ? normalized : "IN";
    }

    public static String formatNumber(String regionCode, String nationalNumber) {
        String wireValue = nationalNumber == null ? "" : nationalNumber.trim();
        // Null or blank input returns "" before any parsing.
        if (wireValue.isEmpty()) return "";
        try {
            s4.h_2 parsed = phoneUtil.n(wireValue, normalizeRegion(regionCode));
            String nationalSignificant = s4.c.e(parsed);
            int callingCode = parsed.i;
            // Length check against the region's metadata; only results 1 and 2 are accepted.
            int validity;
            if (!phoneUtil.b.containsKey(callingCode)) {
                validity = 3;
            } else {
                validity = s4.c.o(nationalSignificant, phoneUtil.d(callingCode, phoneUtil.g(callingCode)), 12);
            }
            if (validity != 1 && validity != 2) return "";
            if (parsed.j == 0L && (parsed.q.length() > 0 || !parsed.h)) return parsed.q;
            StringBuilder formatted = new StringBuilder(20);
            formatted.setLength(0);
            int countryCode = parsed.i;
            formatted.append(s4.c.e(parsed));
            switch (app.mapping.ModeMapper.ordinal(1)) {
                case 0:
                    formatted.insert(0, countryCode).insert(0, '+');
                    break;
                case 1:
                    formatted.insert(0, " ").insert(0, countryCode).insert(0, '+');
                    break;
                case 3:
                    formatted.insert(0, "-").insert(0, countryCode).insert(0, '+').insert(0, "tel:");
                    break;
            }
            return formatted.toString();
        } catch (s4.b_2 ignored) {
            return "";
        }
    }
}
