package com.dw.communication;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class ScoreFormatter {
    public static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Za-z0-9._:-]{1,96}$");
    public static final Pattern TRAIL_ID_PATTERN = Pattern.compile("^trail-\\d{4}-\\d{2}-\\d{2}-v\\d+$");
    public static final Pattern UUID_PATTERN =
            Pattern.compile(
                    "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[1-5][0-9a-fA-F]{3}-[89abAB][0-9a-fA-F]{3}-[0-9a-fA-F]{12}$");
    public static final Pattern INVITE_CODE_PATTERN = Pattern.compile("^[A-Z2-9]{6,8}$");
    public static final Pattern UUID_PATTERN_ALT =
            Pattern.compile(
                    "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[1-5][0-9a-fA-F]{3}-[89abAB][0-9a-fA-F]{3}-[0-9a-fA-F]{12}$");

    public static String truncateText(int maxLen, String value) {
        if (value == null) return "";
        String cleaned = value
                .replace('\u0000', ' ')
                .replaceAll("[\\p{Cc}&&[^\\n\\t]]", " ")
                .replaceAll("[ \\t]+", " ")
                .replaceAll("\\n{3,}", "\n\n")
                .trim();
        return cleaned.length() <= maxLen ? cleaned : cleaned.substring(0, maxLen).trim();
    }

    public static boolean isUuid(String value) {
        return value != null && UUID_PATTERN.matcher(value.trim()).matches();
    }

    public static boolean isUsername(String value) {
        return value != null && USERNAME_PATTERN.matcher(value.trim()).matches();
    }

    public static boolean isUuidAlt(String value) {
        return value != null && UUID_PATTERN_ALT.matcher(value.trim()).matches();
    }

    /** Maps a language code or name to one of the supported language names, defaulting to English. */
    public static String toLanguageName(String value) {
        String lowerCase = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (lowerCase.startsWith("sa") || lowerCase.contains("sanskrit")) {
            return "Sanskrit";
        }
        if (lowerCase.startsWith("hi") || lowerCase.contains("hindi")) {
            return "Hindi";
        }
        if (lowerCase.startsWith("ta") || lowerCase.contains("tamil")) {
            return "Tamil";
        }
        if (lowerCase.startsWith("te") || lowerCase.contains("telugu")) {
            return "Telugu";
        }
        if (lowerCase.startsWith("kn") || lowerCase.contains("kannada")) {
            return "Kannada";
        }
        if (lowerCase.startsWith("ml") || lowerCase.contains("malayalam")) {
            return "Malayalam";
        }
        if (lowerCase.startsWith("mr") || lowerCase.contains("marathi")) {
            return "Marathi";
        }
        if (lowerCase.startsWith("gu") || lowerCase.contains("gujarati")) {
            return "Gujarati";
        }
        if (lowerCase.startsWith("pa") || lowerCase.contains("punjabi")) {
            return "Punjabi";
        }
        if (lowerCase.startsWith("bn") || lowerCase.contains("bengali")) {
            return "Bengali";
        }
        if (lowerCase.startsWith("zh") || lowerCase.contains("chinese")) {
            return "Chinese";
        }
        if (lowerCase.startsWith("ko") || lowerCase.contains("korean")) {
            return "Korean";
        }
        return "English";
    }

}
