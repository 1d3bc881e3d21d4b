/*
 * Builds one sorted, read-only list of every region that libphonenumber supports, with a localized
 * name and dialing code, when the class loads. It also provides helpers that find a region's
 * index, split a phone number into a region and national digits, and format a region plus national
 * digits as E.164. normalizeRegion turns an unsupported region into IN, and parsing and formatting
 * both use it.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/** Phone-region facts backed by libphonenumber. */
public abstract class PhoneRegions {
    public static final PhoneNumberUtil phoneUtil;
    public static final List<Country> regions;

    static {
        phoneUtil = PhoneNumberUtil.getInstance();
        Locale locale = Locale.getDefault();
        ArrayList<Country> values = new ArrayList<>();
        for (String code : phoneUtil.getSupportedRegions()) {
            // The name is taken in the default locale, and a null or blank name falls back to the
            // region code itself.
            String name = new Locale.Builder().setRegion(code).build().getDisplayCountry(locale);
            if (name == null || name.trim().isEmpty()) name = code;
            // An unknown region gives calling code 0.
            String dialingCode = "+" + phoneUtil.getCountryCodeForRegion(code);
            values.add(new Country(code, name, dialingCode));
        }
        // Country::sortPriority is compared first. Ties are broken by case-insensitive display
        // name and then by region code, so no two regions compare equal.
        values.sort(Comparator.comparingInt(Country::sortPriority)
                .thenComparing(Country::displayName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(Country::regionCode));
        regions = Collections.unmodifiableList(values);
    }

    /**
     * Searches linearly for the trimmed, upper-cased code, so " in " finds IN. A null or unknown
     * code returns 0, which cannot be told apart from a real match at index 0.
     */
    public static int regionIndex(String code) {
        String wanted = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        for (int i = 0; i < regions.size(); i++) if (regions.get(i).code.equals(wanted)) return i;
        return 0;
    }

    public static String defaultRegionCode() {
        // Only a default locale whose country is CN gives CN. Every other locale, including one
        // with no country, gives IN.
        if ("CN".equals(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT))) return "CN";
        return "IN";
    }

    /**
     * The value is first passed through AccountStore.normalizePhone. Without a leading plus, the
     * normalized fallback region is kept and every non-digit is removed, so "(98) 765" gives
     * "98765". With a leading plus, the region comes from the number's calling code.
     */
    public static Payload parsePhoneNumber(String value, String fallbackRegion) {
        String wireValue = AccountStore.normalizePhone(value);
        if (!wireValue.startsWith("+")) {
            return new Payload(normalizeRegion(fallbackRegion), wireValue.replaceAll("\\D", ""), false);
        }
        try {
            Phonenumber.PhoneNumber parsed = phoneUtil.parse(wireValue, null);
            String parsedRegion = phoneUtil.getRegionCodeForNumber(parsed);
            // A null or empty region from libphonenumber falls back to the normalized fallback
            // region.
            String regionCode = parsedRegion == null || parsedRegion.isEmpty()
                    ? normalizeRegion(fallbackRegion)
                    : parsedRegion;
            return new Payload(regionCode, phoneUtil.getNationalSignificantNumber(parsed), false);
        } catch (NumberParseException ignored) {
            // A number that cannot be parsed keeps the fallback region and gives empty national
            // digits.
            return new Payload(normalizeRegion(fallbackRegion), "", false);
        }
    }

    public static String normalizeRegion(String code) {
        String normalized = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        // A null, blank or unsupported code becomes IN, while " gb " becomes GB.
        return phoneUtil.getSupportedRegions().contains(normalized) ? normalized : "IN";
    }

    public static String formatNumber(String regionCode, String nationalNumber) {
        String wireValue = nationalNumber == null ? "" : nationalNumber.trim();
        // Null or blank input returns "" without parsing.
        if (wireValue.isEmpty()) return "";
        try {
            // The region only sets the default for a number written without a plus; a number that
            // starts with a plus is parsed by its own calling code.
            Phonenumber.PhoneNumber parsed = phoneUtil.parse(wireValue, normalizeRegion(regionCode));
            // Only a possible length for the number's calling code is accepted; an unknown calling
            // code is not.
            PhoneNumberUtil.ValidationResult validity = phoneUtil.isPossibleNumberWithReason(parsed);
            if (validity != PhoneNumberUtil.ValidationResult.IS_POSSIBLE
                    && validity != PhoneNumberUtil.ValidationResult.IS_POSSIBLE_LOCAL_ONLY) return "";
            // E.164, e.g. "+919876543210".
            String formatted = phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
            return formatted;
        } catch (NumberParseException ignored) {
            return "";
        }
    }
}
