/*
 * Checks and repairs machine translations of short operational messages. It makes sure protected
 * tokens (numbers, ranges, codes, units, links and addresses) survive, that negation, urgency and
 * safety cues carry over, and that the output uses the target language's script. checkTranslation
 * is the main path: it rejects empty or broken output, runs repairTranslation unless told to skip
 * it, then applies the term translation step. It then collects coded issues with severities, which
 * buildResult turns into a usable flag and a score. isAcceptable, isAcceptableTranslation,
 * isFullyValid and explainFailure reuse the same checks as a yes/no answer or a single failure
 * code. All shared state is static (precompiled patterns, word lists and the language set), and no
 * method keeps state between calls.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.StringFormatter;

/**
 * Holds only static members and is declared abstract, so it cannot be instantiated directly;
 * callers use it as a set of static checks.
 */
public abstract class TranslationQualityChecker {
    /**
     * Matches English negative contractions by their n-then-t ending. Between the two it allows a
     * straight or curly apostrophe with optional spaces, or plain whitespace, so "don't", "isn’t"
     * and "can t" all match. The whitespace form also catches text whose apostrophe was lost or
     * spaced out.
     */
    public static final Pattern englishContractionPattern = Pattern.compile(
            "(?i)\\b[a-z]+n(?:\\s*['’]\\s*|\\s+)t\\b"
    );
    /**
     * Catches the same negatives typed without an apostrophe, plus "cannot", as whole words only.
     * So "dont" matches but "dontcare" does not.
     */
    public static final Pattern englishUnpunctuatedPattern = Pattern.compile(
            "(?i)\\b(?:cant|cannot|couldnt|didnt|doesnt|dont|hadnt|hasnt|havent|"
                    + "isnt|shouldnt|wasnt|werent|wont|wouldnt|arent)\\b"
    );
    /**
     * Matches fixed two-part Chinese command forms. Each is one of two lead characters followed by
     * one of its listed completions, with an optional listed prefix. hasNegation uses it as a cue
     * beyond the plain substrings in negationWords.
     */
    public static final Pattern chineseStopPattern = Pattern.compile(
            "(?:请|立即|马上)?停(?:止|机|泵|线|车|产|用|下|掉|工)"
                    + "|(?:请)?别(?:再|要|启动|打开|超过|进入|使用|操作|触摸|靠近)"
    );
    /**
     * Matches either Devanagari word only when it stands alone. Before it must be the text start,
     * whitespace, the danda or one of , . ! ?. The lookahead requires the same set or the end
     * after it without consuming it, so a following word can still match.
     */
    public static final Pattern hindiNegationPattern = Pattern.compile(
            "(?:^|[\\s।,.!?])(?:मत|ना)(?=[\\s।,.!?]|$)"
    );

    /**
     * Requires at least two characters, so "pH" is a token here but not for latinWordPattern;
     * stripSourceTokens uses this shorter form.
     */
    public static final Pattern latinTokenPattern = Pattern.compile(
            "[A-Za-z][A-Za-z0-9._/-]{1,}"
    );
    /**
     * At least three characters, used by restoreLatinTerms, so two-letter words are never restored
     * or used as replacement targets.
     */
    public static final Pattern latinWordPattern = Pattern.compile(
            "[A-Za-z][A-Za-z0-9._/-]{2,}"
    );
    /**
     * Allows at most one separator part: "3.5" is one number while "1.2.3" yields "1.2" and "3".
     * protectedTokensPreserved uses it to split a compound token into its number parts.
     */
    public static final Pattern numberPattern = Pattern.compile(
            "\\d+(?:[.,:]\\d+)?"
    );
    /**
     * Unlike numberPattern, this takes whole chains including hyphens, so "10-20" or "1.2.3" is
     * one sequence. repairTranslation compares these digit skeletons when the normalized keys
     * differ.
     */
    public static final Pattern numericSequencePattern = Pattern.compile(
            "\\d+(?:[.,:-]\\d+)*"
    );
    /**
     * Anchored with $, so it only reports tokens that end in one of these unit words, in any
     * letter case. The exact-spelling phase of repairTranslation leaves such tokens untouched,
     * because normalizeToken already treats their spellings as equal.
     */
    public static final Pattern unitPattern = Pattern.compile(
            "(?i)(?:分钟|小时|公里|厘米|毫米|千克|毫克|摄氏度|秒|米|克|"
                    + "minutes?|mins?|seconds?|secs?|hours?|hrs?|meters?|metres?)$"
    );
    /**
     * Alternatives are tried in order: a http or https link; an e-mail address; a number with
     * optional separators, optional letter prefix joined by - _ or /, optional Latin or Chinese
     * unit and optional joined suffix parts, not followed by a Latin letter; and finally an
     * uppercase-and-digit code containing a digit (such as "A4" or "X2-B") or two or more
     * uppercase letters joined by - _ or / to further parts. Examples: "10 mins", "3.5kpa", "M-8".
     */
    public static final Pattern tokenPattern = Pattern.compile(
            "https?://[A-Za-z0-9._~:/?#\\[\\]@!$&'()*+,;=%-]+"
                    + "|[\\w.+-]+@[\\w.-]+"
                    + "|(?:[A-Za-z]{1,12}[-_/])?\\d+(?:[.,:/-]\\d+)*"
                    + "(?:\\s?(?i:minutes?|mins?|min|seconds?|secs?|sec|"
                    + "hours?|hrs?|hr|meters?|metres?|kpa|mpa|rpm|"
                    + "psi|bar|kg|mg|ct|km|cm|mm|hz|newtons?|kn|n|°c|°f|g|m|v|a|%"
                    + "))?(?:分钟|小时|公里|厘米|毫米|千克|毫克|摄氏度|秒|米|克)?"
                    + "(?:\\s*[-_/]\\s*[A-Za-z0-9]+)*"
                    + "(?![A-Za-z])"
                    + "|(?:[A-Z0-9]*\\d[A-Z0-9]*(?:[-_/][A-Za-z0-9]+)*|"
                    + "[A-Z]{2,}(?:[-_/][A-Za-z0-9]+)+)"
    );
    /**
     * Captures the two bounds of a range joined by a hyphen, en dash or em dash, with optional
     * spaces. The lookarounds reject ranges glued to letters or digits. "2,5 – 3,0" gives group 1
     * "2,5" and group 2 "3,0", while "A10-20" is not matched.
     */
    public static final Pattern numericRangePattern = Pattern.compile(
            "(?<![\\p{L}\\d])(\\d+(?:[.,]\\d+)?)"
                    + "\\s*[-–—]\\s*(\\d+(?:[.,]\\d+)?)(?![\\p{L}\\d])"
    );
    /**
     * Matches a square bracket that opens with one of the listed uppercase markers, in any case,
     * followed by up to 48 characters other than a bracket or line break. The closing bracket is
     * optional, so a cut-off marker still counts.
     */
    public static final Pattern placeholderPattern = Pattern.compile(
            "(?i)\\[(?:\\s*DW[VT]|\\s*DW[A-Z]{2,}|"
                    + "\\s*DOT[A-Z]|\\s*DOZ?T[A-Z])[^\\]\\r\\n]{0,48}\\]?"
    );
    /**
     * The index equals the value, so numberWords[value] is the spelling for 0 to 20;
     * repairTranslation skips values at or beyond the array length.
     */
    public static final String[] numberWords = {
            "zero", "one", "two", "three", "four", "five", "six", "seven",
            "eight", "nine", "ten", "eleven", "twelve", "thirteen",
            "fourteen", "fifteen", "sixteen", "seventeen", "eighteen",
            "nineteen", "twenty"
    };

    /**
     * English words and phrases come first, then escaped terms in several other scripts. Terms
     * containing ASCII letters are matched as whole words and the rest as substrings (see
     * containsAnyTerm). State words such as "stopped", "failed" or "offline" sit here too, so they
     * count as negation cues in every mismatch check.
     */
    public static final String[] negationWords = {
            "not", "no", "cannot", "can't", "do not", "don't", "never",
            "without", "stopped", "stop", "paused", "pause", "halted",
            "halt", "offline", "failed", "failure", "cancelled",
            "canceled", "unable",

            "unavailable", "insufficient", "avoid", "prohibited",
            "forbidden", "denied", "blocked", "aborted", "invalid",
            "missing", "lack", "none", "neither", "nor", "refrain",
            "inoperative", "out of specification", "out of service",
            "fault", "faulty", "shut down", "rejected", "reject",
            "unsafe",

            "\u7981\u6b62", "\u4e0d\u8981", "\u8bf7\u52ff", "\u4e0d\u662f", "\u4e0d\u4f1a", "\u4e0d\u80fd",
            "\u4e0d\u53ef", "\u4e0d\u5e94", "\u4e0d\u5e94\u8be5", "\u4e0d\u5927", "\u4e0d\u592a",
            "\u4e0d\u7406\u89e3", "\u4e0d\u660e\u767d", "\u4e0d\u6e05\u695a", "\u4e0d\u5408\u683c",
            "\u505c\u6b62", "\u505c\u673a", "\u6682\u505c", "\u6545\u969c", "\u5931\u8d25", "\u79bb\u7ebf",
            "\u53d6\u6d88", "\u62d2\u7edd", "\u672a\u80fd", "\u672a\u5b8c\u6210", "\u672a\u68c0\u6d4b",
            "\u672a\u5b89\u88c5", "\u672a\u4e0b\u8f7d", "\u672a\u8fde\u63a5", "\u672a\u6536\u5230",
            "\u672a\u627e\u5230", "\u672a\u901a\u8fc7", "\u6ca1\u6709", "\u6ca1\u80fd", "\u6ca1\u6cd5",
            "\u65e0\u6cd5", "\u65e0\u9700", "\u65e0\u6548", "\u65e0\u54cd\u5e94", "\u52ff",

            "\u092c\u0902\u0926", "\u0928\u0939\u0940\u0902", "\u0928 \u0915\u0930\u0947\u0902",
            "\u092e\u0924 \u0915\u0930\u0947\u0902", "\u092e\u0924 \u0915\u0930\u094b",
            "\u0905\u0938\u092e\u0930\u094d\u0925", "\u0930\u0941\u0915\u093e", "\u0935\u093f\u092b\u0932",
            "\u0930\u0926\u094d\u0926",

            "\u0b85\u0bb2\u0bcd\u0bb2", "\u0b87\u0bb2\u0bcd\u0bb2\u0bc8",
            "\u0bae\u0bc1\u0b9f\u0bbf\u0baf\u0bbe\u0ba4\u0bc1",
            "\u0bae\u0bc1\u0b9f\u0bbf\u0baf\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bc8",
            "\u0bb5\u0bc7\u0ba3\u0bcd\u0b9f\u0bbe\u0bae\u0bcd", "\u0b95\u0bc2\u0b9f\u0bbe\u0ba4\u0bc1",
            "\u0b87\u0bb2\u0bcd\u0bb2\u0bbe\u0bae\u0bb2\u0bcd", "\u0ba8\u0bbf\u0bb1\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1",
            "\u0ba4\u0bcb\u0bb2\u0bcd\u0bb5\u0bbf", "\u0b85\u0b9f\u0bc8\u0baa\u0bcd\u0baa\u0bc1",
            "\u0b85\u0b9f\u0bc8\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0bc1\u0bb3\u0bcd\u0bb3\u0ba4\u0bc1",

            "\u0c32\u0c47\u0c26\u0c41", "\u0c35\u0c26\u0c4d\u0c26\u0c41",
            "\u0c1a\u0c47\u0c2f\u0c35\u0c26\u0c4d\u0c26\u0c41", "\u0c15\u0c3e\u0c26\u0c41", "\u0c06\u0c2a\u0c41",

            "\u0cb5\u0cbf\u0cb2\u0ccd\u0cb2", "\u0c87\u0cb2\u0ccd\u0cb2", "\u0c85\u0cb2\u0ccd\u0cb2",
            "\u0cac\u0cc7\u0ca1", "\u0cac\u0cc7\u0ca1\u0cbf", "\u0cae\u0cbe\u0ca1\u0cac\u0cc7\u0ca1\u0cbf",
            "\u0ca8\u0cbf\u0cb2\u0ccd\u0cb2\u0cbf\u0cb8\u0cbf",

            "\u0d07\u0d32\u0d4d\u0d32", "\u0d05\u0d32\u0d4d\u0d32", "\u0d35\u0d47\u0d23\u0d4d\u0d1f",
            "\u0d30\u0d41\u0d24\u0d4d", "\u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d30\u0d41\u0d24\u0d4d",
            "\u0d28\u0d3f\u0d7c\u0d24\u0d4d\u0d24\u0d41\u0d15",

            "\u0928\u093e\u0939\u0940", "\u0928\u0915\u094b", "\u0915\u0930\u0942 \u0928\u0915\u093e",
            "\u0925\u093e\u0902\u092c\u0935\u093e", "\u0aa8\u0aa5\u0ac0", "\u0aa8 \u0a95\u0ab0\u0acb",
            "\u0a95\u0ab0\u0ab6\u0acb \u0aa8\u0ab9\u0ac0\u0a82", "\u0ab0\u0acb\u0a95\u0acb",
            "\u0995\u09b0\u09ac\u09c7\u09a8 \u09a8\u09be", "\u0995\u09b0\u09cb \u09a8\u09be",
            "\u09a8\u09af\u09bc", "\u09ac\u09a8\u09cd\u09a7", "\u0a28\u0a39\u0a40\u0a02",
            "\u0a28\u0a3e \u0a15\u0a30\u0a4b", "\u0a30\u0a4b\u0a15\u0a4b",

            "\uc544\ub2d9\ub2c8\ub2e4", "\uc544\ub2c8\uc5d0\uc694", "\uc54a\uc2b5\ub2c8\ub2e4", "\uc54a\uc544\uc694",
            "\uc5c6\uc2b5\ub2c8\ub2e4", "\uc5c6\uc5b4\uc694", "\uae08\uc9c0", "\ud558\uc9c0 \ub9c8\uc138\uc694",
            "\ud558\uc9c0 \ub9c8", "\uc5f4\uc9c0 \ub9c8", "\ucde8\uc18c", "\uc911\uc9c0", "\uc2e4\ud328",
            "\uc624\ud504\ub77c\uc778", "\uac70\ubd80", "\uc548\uc804\ud558\uc9c0"
    };

    /**
     * Only presence matters. checkTranslation reports a lost urgency cue, while describeMismatch
     * reports a difference in either direction.
     */
    public static final String[] urgencyWords = {
            "urgent", "urgently", "immediately", "right away", "right now",
            "emergency", "asap",
            "\u9a6c\u4e0a", "\u7acb\u5373", "\u7d27\u6025", "\u5e94\u6025",
            "\u0924\u0941\u0930\u0902\u0924", "\u0924\u0924\u094d\u0915\u093e\u0932", "\u0906\u092a\u093e\u0924",
            "\u0b85\u0bb5\u0b9a\u0bb0\u0bae\u0bcd", "\u0b89\u0b9f\u0ba9\u0bc7", "\u0b85\u0bb5\u0b9a\u0bb0",
            "\u0c35\u0c46\u0c02\u0c1f\u0c28\u0c47", "\u0c05\u0c24\u0c4d\u0c2f\u0c35\u0c38\u0c30",
            "\u0ca4\u0c95\u0ccd\u0cb7\u0ca3", "\u0ca4\u0cc1\u0cb0\u0ccd\u0ca4\u0cc1",
            "\u0d09\u0d1f\u0d7b", "\u0d05\u0d1f\u0d3f\u0d2f\u0d28\u0d4d\u0d24\u0d3f\u0d30",
            "\u0924\u093e\u0924\u0921\u0940", "\u0924\u093e\u0924\u094d\u0915\u093e\u0933",
            "\u0aa4\u0ab0\u0aa4", "\u0aa4\u0abe\u0aa4\u0acd\u0a95\u0abe\u0ab2\u0abf\u0a95",
            "\u0985\u09ac\u09bf\u09b2\u09ae\u09cd\u09ac\u09c7", "\u099c\u09b0\u09c1\u09b0\u09bf",
            "\u0a24\u0a41\u0a30\u0a70\u0a24", "\u0a1c\u0a3c\u0a30\u0a42\u0a30\u0a40",
            "\uae34\uae09", "\uc989\uc2dc", "\ub2f9\uc7a5", "\uc751\uae09"
    };

    /**
     * Both callers only react when the source has a safety term and the output has none; an added
     * safety term is never reported.
     */
    public static final String[] safetyWords = {
            "danger", "dangerous", "warning", "safety", "safe", "unsafe",
            "hazard", "hazardous", "injury", "fire", "lockout", "tagout",
            "ppe",
            "\u5371\u9669", "\u8b66\u544a", "\u5b89\u5168", "\u9690\u60a3", "\u53d7\u4f24", "\u706b\u707e",
            "\u4e0a\u9501", "\u6302\u724c", "\u4e2a\u4eba\u9632\u62a4",
            "\u0916\u0924\u0930\u093e", "\u091a\u0947\u0924\u093e\u0935\u0928\u0940",
            "\u0938\u0941\u0930\u0915\u094d\u0937\u093e", "\u0905\u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924",
            "\u091a\u094b\u091f", "\u0906\u0917",
            "\u0b86\u0baa\u0ba4\u0bcd\u0ba4\u0bc1", "\u0b8e\u0b9a\u0bcd\u0b9a\u0bb0\u0bbf\u0b95\u0bcd\u0b95\u0bc8",
            "\u0baa\u0bbe\u0ba4\u0bc1\u0b95\u0bbe\u0baa\u0bcd\u0baa\u0bc1",
            "\u0c2a\u0c4d\u0c30\u0c2e\u0c3e\u0c26\u0c02", "\u0c39\u0c46\u0c1a\u0c4d\u0c1a\u0c30\u0c3f\u0c15",
            "\u0c2d\u0c26\u0c4d\u0c30\u0c24",
            "\u0c85\u0caa\u0cbe\u0caf", "\u0c8e\u0c9a\u0ccd\u0c9a\u0cb0\u0cbf\u0c95\u0cc6",
            "\u0cb8\u0cc1\u0cb0\u0c95\u0ccd\u0cb7\u0ca4\u0cc6",
            "\u0d05\u0d2a\u0d15\u0d1f\u0d02", "\u0d2e\u0d41\u0d28\u0d4d\u0d28\u0d31\u0d3f\u0d2f\u0d3f\u0d2a\u0d4d\u0d2a\u0d4d",
            "\u0d38\u0d41\u0d30\u0d15\u0d4d\u0d37",
            "\u0927\u094b\u0915\u093e", "\u0907\u0936\u093e\u0930\u093e", "\u0938\u0941\u0930\u0915\u094d\u0937\u093e",
            "\u0a9c\u0acb\u0a96\u0aae", "\u0a9a\u0ac7\u0aa4\u0ab5\u0aa3\u0ac0", "\u0ab8\u0ab2\u0abe\u0aae\u0aa4\u0ac0",
            "\u09ac\u09bf\u09aa\u09a6", "\u09b8\u09a4\u09b0\u09cd\u0995\u09a4\u09be",
            "\u09a8\u09bf\u09b0\u09be\u09aa\u09a4\u09cd\u09a4\u09be",
            "\u0a16\u0a3c\u0a24\u0a30\u0a3e", "\u0a1a\u0a47\u0a24\u0a3e\u0a35\u0a28\u0a40",
            "\u0a38\u0a41\u0a30\u0a71\u0a16\u0a3f\u0a06",
            "\uc704\ud5d8", "\uacbd\uace0", "\uc548\uc804", "\ubd80\uc0c1", "\ud654\uc7ac", "\uc7a0\uae08",
            "\ubcf4\ud638 \uc7a5\ube44"
    };

    /**
     * Only gates describeMismatch in explainFailure and isFullyValid. The script checks accept
     * many more language names through matchesLanguageScript.
     */
    public static final Set<String> supportedLanguages;

    static {
        String[] languages = {"english", "chinese", "hindi", "tamil", "telugu", "kannada", "malayalam", "marathi",
                "gujarati", "bengali", "punjabi", "korean"};
        HashSet<String> languageSet = new HashSet<>(12);
        // The bound of 12 must equal the length of languages. A duplicate name throws during class
        // initialization, which Java reports as an ExceptionInInitializerError and which leaves
        // the class unusable.
        for (int index = 0; index < 12; index++) {
            String language = languages[index];
            if (!languageSet.add(language)) {
                throw new IllegalArgumentException("duplicate element: " + language);
            }
        }
        // Wrapped as unmodifiable, so callers can read the set but any add or remove throws.
        supportedLanguages = Collections.unmodifiableSet(languageSet);
    }

    /**
     * When the source is mostly non-Latin, puts Latin source words that the output lost back in place of a
     * similar output word that contains digits.
     */
    public static String restoreLatinTerms(String source, String output) {
        // Null inputs become empty strings. The loop walks code points, so a supplementary
        // character counts once, and it skips digits, spaces and punctuation when comparing Latin
        // letters with letters of other scripts.
        if (source == null) {
            source = "";
        }
        if (output == null) {
            output = "";
        }
        int index = 0;
        int otherLetters = 0;
        int latinLetters = 0;
        while (index < source.length()) {
            int codePoint = source.codePointAt(index);
            index += Character.charCount(codePoint);
            if (!Character.isLetter(codePoint)) {
                continue;
            }
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.LATIN) {
                latinLetters++;
            } else {
                otherLetters++;
            }
        }

        // Strictly more non-Latin letters are needed, so a tie leaves the output untouched. For
        // example, two Chinese letters and the four letters of "Pump" give 2 > 4 false.
        if (otherLetters > latinLetters) {
            Matcher wordMatcher = latinWordPattern.matcher(source);
            while (wordMatcher.find()) {
                String word = wordMatcher.group();
                boolean present = false;
                if (!word.isEmpty()) {
                    // Presence is a case-insensitive search checked for word boundaries in the
                    // output. After a hit inside a longer word, such as "valve" inside "valves",
                    // from++ retries one character further until a standalone hit or no hit.
                    String lowerOutput = output.toLowerCase(Locale.US);
                    String lowerWord = word.toLowerCase(Locale.US);
                    int from = 0;
                    while ((from = lowerOutput.indexOf(lowerWord, from)) >= 0) {
                        int end = from + word.length();
                        boolean startBoundary = from == 0 || !Character.isLetterOrDigit(output.charAt(from - 1));
                        boolean endBoundary = end >= output.length() || !Character.isLetterOrDigit(output.charAt(end));
                        if (startBoundary && endBoundary) {
                            present = true;
                            break;
                        }
                        from++;
                    }
                }
                if (present) {
                    continue;
                }

                // Only output words that contain a digit are candidates. A candidate must share a
                // case-insensitive prefix of at least min(4, length/2) characters with the missing
                // word. For "valve" (length 5) that is min(4, 2) = 2, so "va1ve" (prefix "va") is
                // replaced; a ten-letter word needs four shared characters.
                Matcher outputMatcher = latinWordPattern.matcher(output);
                while (outputMatcher.find()) {
                    String candidate = outputMatcher.group();
                    if (!candidate.matches(".*\\d.*")) {
                        continue;
                    }
                    String lowerWord = word.toLowerCase(Locale.US);
                    String lowerCandidate = candidate.toLowerCase(Locale.US);
                    int limit = Math.min(lowerWord.length(), lowerCandidate.length());
                    int prefix = 0;
                    while (prefix < limit && lowerWord.charAt(prefix) == lowerCandidate.charAt(prefix)) {
                        prefix++;
                    }
                    if (prefix < Math.min(4, word.length() / 2)) {
                        continue;
                    }
                    // The output is rebuilt at once, so later source words are checked against the
                    // updated text. The break limits each missing word to one replacement, and it
                    // stops the matcher before its offsets into the previous output are used
                    // again.
                    output = output.substring(0, outputMatcher.start()) + word + output.substring(outputMatcher.end());
                    break;
                }
            }
        }
        return output;
    }

    /**
     * Puts protected source tokens (numbers, ranges, codes, units, links) back into the output and appends
     * the ones that still cannot be found there in brackets.
     */
    public static String repairTranslation(String source, String output) {
        Integer zero = 0;
        String trimmed = output == null ? "" : output.trim();
        ArrayList<TextSpan> tokens = extractTokens(source);
        // Without protected tokens there is nothing to restore or append, so only the Latin-word
        // restoration runs on the trimmed output.
        if (tokens.isEmpty()) {
            return restoreLatinTerms(source, trimmed);
        }

        if (tokens.size() > 32) {
            // Many tokens: only count whole occurrences in the compacted output and append what is missing.
            String lower = trimmed.toLowerCase(Locale.US);
            StringBuilder compactBuilder = new StringBuilder(lower.length());
            for (int index = 0; index < lower.length(); index++) {
                char ch = lower.charAt(index);
                if (!Character.isWhitespace(ch)) {
                    compactBuilder.append(ch);
                }
            }
            // The compact output is lowercased, stripped of all whitespace and has Chinese and
            // English unit words mapped to the abbreviations normalizeToken produces, so a key
            // like "10min" can match "10 minutes". Longer unit words are replaced first: "厘米" must
            // become "cm" before a bare "米" replacement could turn it into "厘m".
            String compact = compactBuilder.toString().replace("分钟", "min").replace("小时", "hr").replace("公里", "km").replace("厘米", "cm").replace("毫米", "mm").replace("千克", "kg").replace("毫克", "mg").replace("摄氏度", "°c").replace("秒", "sec").replace("米", "m").replace("克", "g").replace("minutes", "min").replace("minute", "min").replace("mins", "min").replace("seconds", "sec").replace("second", "sec").replace("secs", "sec").replace("hours", "hr").replace("hour", "hr").replace("hrs", "hr").replace("meters", "m").replace("meter", "m").replace("metres", "m").replace("metre", "m");
            HashMap<String, Integer> outputCounts = new HashMap<>();
            HashMap<String, Integer> seenCounts = new HashMap<>();
            StringBuilder missing = new StringBuilder();
            for (TextSpan span : tokens) {
                String key = normalizeToken(span.text);
                if (!outputCounts.containsKey(key)) {
                    int count = 0;
                    if (key != null && !key.isEmpty()) {
                        int from = 0;
                        while (from < compact.length()) {
                            // Hits count only where isTokenChar marks a boundary on both sides, so
                            // "10" is not counted inside "110" or "10.5". from jumps to the end of
                            // each hit, so overlapping hits are never counted twice.
                            int found = compact.indexOf(key, from);
                            if (found < 0) {
                                break;
                            }
                            int end = found + key.length();
                            boolean startBoundary = found == 0 || !isTokenChar(compact.charAt(found - 1));
                            boolean endBoundary = end >= compact.length() || !isTokenChar(compact.charAt(end));
                            if (startBoundary && endBoundary) {
                                count++;
                            }
                            from = Math.max(found + 1, end);
                        }
                    }
                    outputCounts.put(key, count);
                }
                // seen is the 1-based occurrence of this key among the source tokens. A token is
                // missing once seen exceeds the output count: if "5 min" appears twice in the
                // source and once in the output, only the second is appended as "[5 min]", in
                // source spelling.
                int seen = seenCounts.getOrDefault(key, zero) + 1;
                seenCounts.put(key, seen);
                if (outputCounts.getOrDefault(key, zero) >= seen) {
                    continue;
                }
                if (missing.length() > 0) {
                    missing.append(' ');
                }
                missing.append('[');
                missing.append(span.text);
                missing.append(']');
            }
            if (missing.length() == 0) {
                return trimmed;
            }
            // When the output is empty the bracket list alone is returned; otherwise the list is
            // appended after one space.
            if (trimmed.isEmpty()) {
                return missing.toString();
            }
            return trimmed + " " + missing;
        }

        // Below 33 tokens the repair runs in phases (ranges, spelled numbers, exact numeric
        // spelling, then appending what is still missing). Each phase reads the text left by the
        // one before.
        String repaired = restoreLatinTerms(source, trimmed);
        if (repaired == null) {
            repaired = "";
        }
        String safeSource = source == null ? "" : source;

        // Restore numeric ranges whose lower or upper bound still matches.
        HashMap<String, Integer> sourceCounts = countTokens(source);
        Map<String, Integer> repairedCounts = countTokens(repaired);
        HashMap<String, Integer> rangeSeen = new HashMap<>();
        Matcher rangeSourceMatcher = tokenPattern.matcher(safeSource);
        while (rangeSourceMatcher.find()) {
            if (isNumberedListMarker(safeSource, rangeSourceMatcher)) {
                continue;
            }
            String token = stripTrailingPunctuation(rangeSourceMatcher.group());
            Matcher sourceRange = numericRangePattern.matcher(token);
            if (!sourceRange.find()) {
                continue;
            }
            // Ranges already present often enough in the output are left alone, counted per
            // occurrence as in the other phases.
            String key = normalizeToken(token);
            int seen = rangeSeen.getOrDefault(key, zero) + 1;
            rangeSeen.put(key, seen);
            if (repairedCounts.getOrDefault(key, zero) >= seen) {
                continue;
            }
            // The first output range sharing its lower or upper bound is replaced by the whole
            // source token, with commas read as dots. For example, source "10-20" and output
            // "10–25": the output range is not a source token and its lower bound 10 matches, so
            // it becomes "10-20".
            Matcher outputRange = numericRangePattern.matcher(repaired);
            while (outputRange.find()) {
                if (sourceCounts.containsKey(normalizeToken(outputRange.group()))) {
                    continue;
                }
                String sourceLow = sourceRange.group(1).replace(',', '.');
                String sourceHigh = sourceRange.group(2).replace(',', '.');
                String outputLow = outputRange.group(1).replace(',', '.');
                String outputHigh = outputRange.group(2).replace(',', '.');
                if (sourceLow.equals(outputLow) || sourceHigh.equals(outputHigh)) {
                    repaired = repaired.substring(0, outputRange.start()) + token + repaired.substring(outputRange.end());
                    repairedCounts = countTokens(repaired);
                    break;
                }
            }
        }

        // Replace spelled-out English numbers with the source digits.
        HashMap<String, Integer> wordCounts = countTokens(repaired);
        HashMap<String, Integer> wordSeen = new HashMap<>();
        Matcher numberSourceMatcher = tokenPattern.matcher(safeSource);
        while (numberSourceMatcher.find()) {
            if (isNumberedListMarker(safeSource, numberSourceMatcher)) {
                continue;
            }
            String token = stripTrailingPunctuation(numberSourceMatcher.group());
            // Only bare one- or two-digit tokens qualify, so "5 min" is skipped, and "25" is
            // skipped later because it has no entry in numberWords.
            if (!token.matches("\\d{1,2}")) {
                continue;
            }
            int value;
            try {
                value = Integer.parseInt(token);
                if (value < 0) {
                    continue;
                }
            } catch (NumberFormatException e) {
                continue;
            }
            if (value >= numberWords.length) {
                continue;
            }
            String key = normalizeToken(token);
            int seen = wordSeen.getOrDefault(key, zero) + 1;
            wordSeen.put(key, seen);
            if (wordCounts.getOrDefault(key, zero) >= seen) {
                continue;
            }
            // Replaces the first whole-word English spelling, in any case: source "3" and output
            // "press three times" give "press 3 times". wordCounts is bumped by hand rather than
            // recounted, so a second "3" in the source can still replace a second "three".
            Matcher wordMatcher = Pattern.compile("(?i)\\b" + numberWords[value] + "\\b").matcher(repaired);
            if (wordMatcher.find()) {
                repaired = repaired.substring(0, wordMatcher.start()) + token + repaired.substring(wordMatcher.end());
                wordCounts.put(key, wordCounts.getOrDefault(key, zero) + 1);
            }
        }

        // Restore the exact spelling of numeric tokens (decimal separators, units, split decimals).
        HashMap<String, Integer> numericSeen = new HashMap<>();
        // The label lets the inner candidate loop jump straight to the next source token, which
        // skips the reset to before and keeps its replacement.
        Matcher numericSourceMatcher = tokenPattern.matcher(safeSource);
        sourceTokens:
        while (numericSourceMatcher.find()) {
            if (isNumberedListMarker(safeSource, numericSourceMatcher)) {
                continue;
            }
            String token = stripTrailingPunctuation(numericSourceMatcher.group());
            if (!isNumericToken(token)) {
                continue;
            }
            String key = normalizeToken(token);
            int seen = numericSeen.getOrDefault(key, zero) + 1;
            numericSeen.put(key, seen);
            // Looks for the seen-th output token with the same normalized key, matching
            // occurrences in order. If its spelling differs, as with source "5mm" and output "5
            // MM", it takes the source spelling. Tokens ending in a unit word such as "minutes"
            // are left as written.
            Matcher outputMatcher = tokenPattern.matcher(repaired);
            int occurrence = 0;
            boolean found = false;
            while (outputMatcher.find()) {
                String outputToken = stripTrailingPunctuation(outputMatcher.group());
                if (!key.equals(normalizeToken(outputToken)) || ++occurrence != seen) {
                    continue;
                }
                if (!token.equals(outputToken)) {
                    if (!unitPattern.matcher(token.trim()).find() && !unitPattern.matcher(outputToken.trim()).find()) {
                        repaired = repaired.substring(0, outputMatcher.start()) + token + repaired.substring(outputMatcher.end());
                    }
                }
                found = true;
                break;
            }
            // before snapshots the text after any respelling above. The rest either keeps a new
            // change by leaving through continue, or falls through to restore before.
            String before = repaired;
            if (!found) {
                // A decimal token whose output lost its form may have been split around the
                // separator. Token "2.5bar" gives parts 2, 5 and "bar", which match output "2. 5
                // bar" or "2 , 5bar" in any case (whitespace must follow the separator). The first
                // such match is replaced by the token.
                Matcher decimalParts = Pattern.compile("^(\\d+)[.,](\\d+)((?:[A-Za-z°%]+)?(?:[-_/][A-Za-z0-9°%]+)*)$")
                        .matcher(token.trim());
                if (decimalParts.matches()) {
                    String integerPart = decimalParts.group(1);
                    String fractionPart = decimalParts.group(2);
                    String suffix = decimalParts.group(3);
                    Matcher splitDecimal = Pattern.compile("(?<![\\p{L}\\d])" + Pattern.quote(integerPart) + "\\s*[.,]\\s+"
                            + Pattern.quote(fractionPart) + "\\s*" + Pattern.quote(suffix) + "(?![\\p{L}\\d])",
                            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(before);
                    if (splitDecimal.find()) {
                        repaired = splitDecimal.replaceFirst(Matcher.quoteReplacement(token));
                    } else {
                        repaired = before;
                    }
                } else {
                    repaired = before;
                }
                if (!repaired.equals(before)) {
                    continue;
                }
                // Last resort: compare digit skeletons. Source "12V" has skeleton "12", so an
                // output numeric token "12", whose key differs, is replaced by "12V". Only the
                // first such candidate changes and the loop continues with the next source token.
                Matcher sequenceMatcher = numericSequencePattern.matcher(token);
                String sequence;
                if (sequenceMatcher.find()) {
                    sequence = sequenceMatcher.group().toLowerCase(Locale.US);
                } else {
                    sequence = "";
                }
                Matcher candidateMatcher = tokenPattern.matcher(before);
                while (candidateMatcher.find()) {
                    String candidate = stripTrailingPunctuation(candidateMatcher.group());
                    if (isNumericToken(candidate) && !sequence.isEmpty()) {
                        Matcher candidateSequence = numericSequencePattern.matcher(candidate);
                        if (sequence.equals(candidateSequence.find() ? candidateSequence.group().toLowerCase(Locale.US) : "")
                                && !key.equals(normalizeToken(candidate))) {
                            repaired = before.substring(0, candidateMatcher.start()) + token + before.substring(candidateMatcher.end());
                            continue sourceTokens;
                        }
                    }
                }
            }
            repaired = before;
        }

        // Append whatever protected tokens are still missing.
        HashMap<String, Integer> finalCounts = countTokens(repaired);
        HashMap<String, Integer> finalSeen = new HashMap<>();
        Matcher finalMatcher = tokenPattern.matcher(safeSource);
        StringBuilder missing = new StringBuilder();
        // Same occurrence counting as the compact branch, but using countTokens on the repaired
        // text instead of substring search. List markers are skipped on both sides, so an item
        // number such as "1." is never demanded in the output.
        while (finalMatcher.find()) {
            if (isNumberedListMarker(safeSource, finalMatcher)) {
                continue;
            }
            String token = stripTrailingPunctuation(finalMatcher.group());
            String key = normalizeToken(token);
            int seen = finalSeen.getOrDefault(key, zero) + 1;
            finalSeen.put(key, seen);
            if (finalCounts.getOrDefault(key, zero) >= seen) {
                continue;
            }
            if (missing.length() > 0) {
                missing.append(' ');
            }
            missing.append('[');
            missing.append(token);
            missing.append(']');
        }
        if (missing.length() == 0) {
            return repaired;
        }
        return repaired.isEmpty() ? missing.toString() : repaired + " " + missing;
    }

    /**
     * Skips null and non-positive entries. Maps from countTokens hold only counts of one or more,
     * so for them this is the plain total.
     */
    public static int sumPositiveCounts(HashMap<String, Integer> counts) {
        int total = 0;
        for (Integer count : counts.values()) {
            if (count != null && count.intValue() > 0) {
                total += count.intValue();
            }
        }
        return total;
    }

    public static String stripTrailingPunctuation(String text) {
        // Removes only a trailing run of ASCII or full-width punctuation and closing brackets: "5
        // bar)." becomes "5 bar", while punctuation inside the token stays.
        return text.replaceAll("[.,;:!?，。！？；：)\\]}>]+$", "");
    }

    // Severity 1 makes the result unusable, severity 2 costs 30 points, any other severity 10 points.
    public static androidx.fragment.app.a_2 buildResult(String text, ArrayList<ModeOption> issues) {
        // Severity-1 issues leave the score alone and only clear usable. Nothing clamps the score:
        // two severity-2 issues and one severity-3 issue give 100 - 60 - 10 = 30, and enough
        // issues push it below zero.
        int score = 100;
        boolean usable = true;
        for (ModeOption issue : issues) {
            int severity = issue.mode;
            if (severity == 1) {
                usable = false;
            } else if (severity == 2) {
                score -= 30;
            } else {
                score -= 10;
            }
        }
        return new androidx.fragment.app.a_2(text, usable, score, issues);
    }

    public static void addIssue(ArrayList<ModeOption> issues, HashSet<String> codes, String code, int severity) {
        // Keyed by code, so the first call for a code wins and a later call with another severity
        // is ignored; issues keep their insertion order.
        if (codes.add(code)) {
            issues.add(new ModeOption(code, severity));
        }
    }

    public static boolean hasPlaceholderResidue(String source, String output) {
        String safeOutput = output == null ? "" : output;
        // The output is tested first. Residue is reported only when the source has no marker at
        // all, so a marker anywhere in the source lets any marker in the output pass.
        if (!placeholderPattern.matcher(safeOutput).find()) {
            return false;
        }
        return !placeholderPattern.matcher(source == null ? "" : source).find();
    }

    // Replacement characters, private-use, surrogate and unassigned code points mark a broken output.
    public static boolean hasInvalidUnicode(String text) {
        if (text == null) {
            return false;
        }
        // codePointAt returns an unpaired surrogate as itself, so a lone half of a pair is caught
        // by its type. A valid pair is read as one supplementary code point and skipped as a
        // whole.
        int index = 0;
        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            int type = Character.getType(codePoint);
            if (codePoint == '\uFFFD' || type == 18 || type == 19 || type == 0) {
                return true;
            }
            index += Character.charCount(codePoint);
        }
        return false;
    }

    public static String describeMismatch(String source, String output) {
        // The first differing cue decides, in a fixed order: negation in either direction, urgency
        // in either direction, then a lost safety cue. The empty string means no mismatch.
        if (hasNegation(source) != hasNegation(output)) {
            return "negation_mismatch";
        }
        if (containsAnyTerm(source, urgencyWords) != containsAnyTerm(output, urgencyWords)) {
            return "urgency_mismatch";
        }
        if (containsAnyTerm(source, safetyWords) && !containsAnyTerm(output, safetyWords)) {
            return "safety_intent_mismatch";
        }
        return "";
    }

    public static androidx.fragment.app.a_2 checkTranslation(String source, String output, String sourceLanguage, String targetLanguage, boolean skipRepair) {
        String language = "";
        if (source == null) {
            source = "";
        }
        String trimmedOutput = output == null ? "" : output.trim();

        ArrayList<ModeOption> issues = new ArrayList<>();
        HashSet<String> issueCodes = new HashSet<>();
        // An empty or blank output ends the check at once with that single blocking issue.
        if (trimmedOutput.isEmpty()) {
            addIssue(issues, issueCodes, "empty_output", 1);
            return buildResult(trimmedOutput, issues);
        }
        if (hasInvalidUnicode(trimmedOutput)) {
            addIssue(issues, issueCodes, "invalid_unicode_output", 1);
        }
        if (hasPlaceholderResidue(source, trimmedOutput)) {
            addIssue(issues, issueCodes, "model_placeholder_residue", 1);
        }
        // Broken Unicode or placeholder residue stops before any repair, so such an output is
        // returned trimmed but otherwise as given.
        for (ModeOption issue : issues) {
            if (issue.mode == 1) {
                return buildResult(trimmedOutput, issues);
            }
        }

        String result;
        if (skipRepair) {
            result = trimmedOutput;
        } else {
            result = repairTranslation(source, trimmedOutput);
        }
        // The term step's result replaces the text only when non-empty, so an empty answer keeps
        // the repaired output.
        String translated = TranslationFixer.translateTerms(source, result, sourceLanguage, targetLanguage);
        if (!translated.isEmpty()) {
            result = translated;
        }

        // Comparison uses normalizeText on both sides, so changes in case, spacing or full-width
        // sentence marks alone still count as unchanged.
        boolean unchanged = normalizeText(source).equals(normalizeText(result));
        // Sources made only of codes, numbers or units may legitimately stay unchanged.
        boolean codeOnly = false;
        if (unchanged) {
            String trimmedSource = source.trim();
            // A source counts as code-only when removing all tokens and punctuation leaves nothing
            // (such as "M8, 10 bar"), when it is one short code (such as "ABC-123"), or when it is
            // a number with a short unit (such as "12.5 kg").
            codeOnly = !trimmedSource.isEmpty()
                    && (tokenPattern.matcher(trimmedSource).replaceAll(" ").replaceAll("[\\p{Punct}，。！？；：\\s]+", "").isEmpty()
                    || trimmedSource.matches("(?i)^[A-Z0-9][A-Z0-9._/+%°-]{0,24}$")
                    || trimmedSource.matches("(?i)^\\d+(?:[.,:/-]\\d+)*\\s*[a-z%°/-]{0,12}$"));
        }
        if (unchanged && !codeOnly) {
            addIssue(issues, issueCodes, "unchanged_output", 2);
        }

        // Checked on the final result. When tokens are intact but the text differs from the
        // trimmed output, the repair or term step changed it, which is only noted at severity 3.
        if (!protectedTokensPreserved(source, result)) {
            describeTokenDiff(source, result);
            addIssue(issues, issueCodes, "protected_token_mismatch", 2);
        } else if (!trimmedOutput.equals(result)) {
            addIssue(issues, issueCodes, "protected_value_repaired", 3);
        }

        // A false result from the term check is reported as an unconfirmed term, at severity 2.
        if (!TranslationFixer.hasUntranslatedTerm(source, result, targetLanguage)) {
            addIssue(issues, issueCodes, "technical_term_unconfirmed", 2);
        }

        boolean sourceNegated = hasNegation(source);
        boolean resultNegated = hasNegation(result);
        // Lost negation weighs more (severity 2) than added negation (severity 3).
        if (sourceNegated && !resultNegated) {
            describeNegation(source, result);
            addIssue(issues, issueCodes, "negation_unconfirmed", 2);
        } else if (!sourceNegated && resultNegated) {
            describeNegation(source, result);
            addIssue(issues, issueCodes, "possible_added_negation", 3);
        }

        if (containsAnyTerm(source, urgencyWords) && !containsAnyTerm(result, urgencyWords)) {
            addIssue(issues, issueCodes, "urgency_unconfirmed", 3);
        }

        if (containsAnyTerm(source, safetyWords) && !containsAnyTerm(result, safetyWords)) {
            addIssue(issues, issueCodes, "safety_intent_unconfirmed", 2);
        }

        if (CommunicatorUtils.isSimilarName(source, result)) {
            addIssue(issues, issueCodes, "transliteration_only", 2);
        }

        if (targetLanguage != null) {
            language = targetLanguage.trim().toLowerCase(Locale.US);
        }
        if (!language.isEmpty() && !"auto".equals(language) && !codeOnly) {
            // Latin words copied from the source are blanked first, so they count neither for nor
            // against the target script.
            String remaining = stripSourceTokens(source, result);
            int index = 0;
            int targetLetters = 0;
            while (index < remaining.length()) {
                int codePoint = remaining.codePointAt(index);
                index += Character.charCount(codePoint);
                if (Character.isLetter(codePoint) && matchesLanguageScript(codePoint, language)) {
                    targetLetters++;
                }
            }
            // No target-script letter at all is a blocking issue. Otherwise hasTargetScript
            // applies the two-to-one ratio and a failure there is only severity 2.
            if (targetLetters == 0) {
                addIssue(issues, issueCodes, "wrong_target_script", 1);
            } else if (!hasTargetScript(source, result, targetLanguage)) {
                addIssue(issues, issueCodes, "mixed_target_script", 2);
            }
        }

        return buildResult(result, issues);
    }

    public static String explainFailure(String source, String output, String targetLanguage) {
        // Runs the checks of isFullyValid in the same order on the unrepaired output and returns
        // the code of the first failure. "unusable_output" means every check passed, and a null or
        // blank output gives "empty_output".
        if (output != null && !output.trim().isEmpty()) {
            if (hasInvalidUnicode(output)) {
                return "invalid_unicode_output";
            }
            if (hasPlaceholderResidue(source, output)) {
                return "model_placeholder_residue";
            }
            if (normalizeText(source).equals(normalizeText(output))) {
                return "unchanged_output";
            }
            if (!protectedTokensPreserved(source, output)) {
                return "protected_token_mismatch";
            }
            if (!TranslationFixer.hasUntranslatedTerm(source, output, targetLanguage)) {
                return "technical_term_mismatch";
            }
            String mismatch = "";
            String language = targetLanguage == null ? "" : targetLanguage.trim().toLowerCase(Locale.US);
            // Cue mismatches are only judged for languages in supportedLanguages.
            if (supportedLanguages.contains(language)) {
                mismatch = describeMismatch(source, output);
            }
            if (!mismatch.isEmpty()) {
                return mismatch;
            }
            if (CommunicatorUtils.isSimilarName(source, output)) {
                return "transliteration_only";
            }
            if (!hasTargetScript(source, output, targetLanguage)) {
                return "wrong_target_script";
            }
            return "unusable_output";
        }
        return "empty_output";
    }

    // Terms with Latin letters must match whole words; other scripts match as substrings.
    public static boolean containsAnyTerm(String text, String[] terms) {
        // Punctuation runs become single spaces and the text is padded with one space at each end.
        // "Do not, touch!" becomes " do not touch ", which contains " do not ". Padding lets
        // multi-word terms match as whole words at the ends too, while non-Latin terms match
        // anywhere inside the cleaned text.
        String cleaned = normalizeText(text).replaceAll("[\\p{Punct}，。！？；：]+", " ").replaceAll("\\s+", " ").trim();
        String padded = StringFormatter.concat(" ", cleaned, " ");
        for (String term : terms) {
            String normalizedTerm = normalizeText(term).trim();
            if (normalizedTerm.matches(".*[a-z].*")) {
                if (padded.contains(" " + normalizedTerm + " ")) {
                    return true;
                }
            } else if (cleaned.contains(normalizedTerm)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasNegation(String text) {
        // Word-list hits are checked first. The four patterns then run on the raw text, since the
        // word list never sees apostrophes or the pattern-only Chinese and Devanagari forms.
        if (containsAnyTerm(text, negationWords)) {
            return true;
        }
        String safeText = text == null ? "" : text;
        return englishContractionPattern.matcher(safeText).find()
                || englishUnpunctuatedPattern.matcher(safeText).find()
                || chineseStopPattern.matcher(safeText).find()
                || hindiNegationPattern.matcher(safeText).find();
    }

    public static boolean inRange(int value, int min, int max) {
        // Both bounds are inclusive.
        return value >= min && value <= max;
    }

    // Checks the code point against the Unicode blocks of the language's script; Latin is the fallback.
    public static boolean matchesLanguageScript(int codePoint, String language) {
        // Names are compared exactly, so callers trim and lowercase them first. Any unlisted name,
        // including "english", falls through to the Latin ranges at the end: ASCII letters plus
        // 192 to 591.
        if ("chinese".equals(language)) {
            return inRange(codePoint, 13312, 40959);
        }
        if ("tamil".equals(language)) {
            return inRange(codePoint, 2944, 3071);
        }
        if ("telugu".equals(language)) {
            return inRange(codePoint, 3072, 3199);
        }
        if ("kannada".equals(language)) {
            return inRange(codePoint, 3200, 3327);
        }
        if ("malayalam".equals(language)) {
            return inRange(codePoint, 3328, 3455);
        }
        if ("gujarati".equals(language)) {
            return inRange(codePoint, 2688, 2815);
        }
        if ("bengali".equals(language) || "assamese".equals(language)) {
            return inRange(codePoint, 2432, 2559);
        }
        if ("punjabi".equals(language)) {
            return inRange(codePoint, 2560, 2687);
        }
        if ("odia".equals(language)) {
            return inRange(codePoint, 2816, 2943);
        }
        if ("hindi".equals(language) || "marathi".equals(language) || "nepali".equals(language) || "bodo".equals(language)
                || "dogri".equals(language) || "konkani".equals(language) || "maithili".equals(language) || "sanskrit".equals(language)) {
            return inRange(codePoint, 2304, 2431);
        }
        if ("urdu".equals(language) || "arabic".equals(language) || "persian".equals(language) || "sindhi".equals(language)
                || "kashmiri".equals(language)) {
            return inRange(codePoint, 1536, 1791) || inRange(codePoint, 1872, 1919) || inRange(codePoint, 2208, 2303);
        }
        if ("manipuri".equals(language)) {
            return inRange(codePoint, 43968, 44031) || inRange(codePoint, 2432, 2559);
        }
        if ("santali".equals(language)) {
            return inRange(codePoint, 7248, 7295);
        }
        if ("russian".equals(language) || "ukrainian".equals(language)) {
            return inRange(codePoint, 1024, 1327);
        }
        if ("japanese".equals(language)) {
            return inRange(codePoint, 12352, 12543) || inRange(codePoint, 13312, 40959);
        }
        if ("korean".equals(language)) {
            return inRange(codePoint, 4352, 4607) || inRange(codePoint, 44032, 55215);
        }
        if ("thai".equals(language)) {
            return inRange(codePoint, 3584, 3711);
        }
        return inRange(codePoint, 65, 90) || inRange(codePoint, 97, 122) || inRange(codePoint, 192, 591);
    }

    /**
     * Tells whether a matched one- to three-digit token is a list item number rather than a value.
     */
    public static boolean isNumberedListMarker(String text, Matcher matcher) {
        // Only bare one- to three-digit tokens can be markers, so "10 bar" or "A4" never are.
        if (!stripTrailingPunctuation(matcher.group()).trim().matches("\\d{1,3}")) {
            return false;
        }
        int before = matcher.start() - 1;
        while (before >= 0 && Character.isWhitespace(text.charAt(before))) {
            before--;
        }
        // A number after '#', such as "#3.", is a reference rather than a list item.
        if (before >= 0 && text.charAt(before) == '#') {
            return false;
        }
        int after = matcher.end();
        while (after < text.length() && Character.isWhitespace(text.charAt(after))) {
            after++;
        }
        // A number at the very end of the text has nothing after it to mark it as an item.
        if (after >= text.length()) {
            return false;
        }
        char next = text.charAt(after);
        if (next == ')' || next == '\uff09' || next == '\u3001') {
            return true;
        }
        // At the start of a line, "3." or "3:" is a marker while "3 valves" is not. Anywhere else
        // a marker also needs the list check below.
        boolean punctuated = next == '.' || next == ':' || next == '\uff1a';

        int lineStart = matcher.start();
        while (lineStart > 0) {
            char previous = text.charAt(lineStart - 1);
            if (previous == '\n' || previous == '\r') {
                break;
            }
            lineStart--;
        }
        boolean firstOnLine = true;
        for (int position = lineStart; position < matcher.start(); position++) {
            if (!Character.isWhitespace(text.charAt(position))) {
                firstOnLine = false;
                break;
            }
        }
        if (firstOnLine) {
            return punctuated;
        }
        if (!punctuated) {
            return false;
        }

        // Inside a line the number only counts when the text holds a list that starts with 1 and goes on with 2.
        Matcher listMatcher = Pattern.compile("(?m)(?:^|\\s)(\\d{1,3})\\s*[.)\\uFF09:\\uFF1A\\u3001](?=\\s|#|\\p{L})")
                .matcher(text);
        boolean listStarted = false;
        while (listMatcher.find()) {
            int value;
            try {
                value = Integer.parseInt(listMatcher.group(1));
            } catch (NumberFormatException e) {
                continue;
            }
            // A "1" item opens the list only at the text start, or after a line break or colon
            // with only spaces between. Any later "2" item then confirms it: in "Steps: 1. open 2.
            // close" the "2" counts. The result describes the whole text, not the specific number
            // matched.
            if (value == 1) {
                int position = listMatcher.start(1) - 1;
                while (position >= 0) {
                    char ch = text.charAt(position);
                    if (ch == '\n' || ch == '\r' || !Character.isWhitespace(ch)) {
                        break;
                    }
                    position--;
                }
                if (position < 0) {
                    listStarted = true;
                } else {
                    char ch = text.charAt(position);
                    if (ch == '\n' || ch == '\r' || ch == ':' || ch == '\uff1a') {
                        listStarted = true;
                    }
                }
                continue;
            }
            if (listStarted && value == 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNumericToken(String token) {
        // A token is numeric when it holds a digit and is not a link or e-mail address; null
        // counts as non-numeric.
        String lower = token == null ? "" : token.trim().toLowerCase(Locale.US);
        return !lower.startsWith("http") && !lower.contains("@") && lower.matches(".*\\d.*");
    }

    public static boolean isTokenChar(char ch) {
        // Characters that continue a token; used for the boundary checks in the compact branch of
        // repairTranslation.
        return Character.isLetterOrDigit(ch) || ch == '.' || ch == ',' || ch == ':' || ch == '/' || ch == '-' || ch == '_';
    }

    public static boolean isAcceptable(String source, String output) {
        // Unlike checkTranslation, this has no code-only exception, so an unchanged output is
        // always rejected here.
        if (output != null && !output.trim().isEmpty()) {
            if (hasInvalidUnicode(output)) {
                return false;
            }
            if (hasPlaceholderResidue(source, output)) {
                return false;
            }
            if (normalizeText(source).equals(normalizeText(output))) {
                return false;
            }
            return protectedTokensPreserved(source, output);
        }
        return false;
    }

    public static boolean isAcceptableTranslation(String source, String output, String targetLanguage) {
        // Adds the term, transliteration and script checks to isAcceptable, short-circuiting in
        // that order, but skips the negation, urgency and safety cues.
        return isAcceptable(source, output) && TranslationFixer.hasUntranslatedTerm(source, output, targetLanguage)
                && !CommunicatorUtils.isSimilarName(source, output) && hasTargetScript(source, output, targetLanguage);
    }

    public static boolean isFullyValid(String source, String output, String targetLanguage) {
        if (isAcceptable(source, output) && TranslationFixer.hasUntranslatedTerm(source, output, targetLanguage)) {
            String language = targetLanguage == null ? "" : targetLanguage.trim().toLowerCase(Locale.US);
            // Cue mismatches are enforced only for supported languages; any other target passes
            // that step.
            if ((!supportedLanguages.contains(language) || describeMismatch(source, output).isEmpty())
                    && !CommunicatorUtils.isSimilarName(source, output) && hasTargetScript(source, output, targetLanguage)) {
                return true;
            }
        }
        return false;
    }

    // Letters of the target script must outnumber the other letters two to one, ignoring copied source words.
    public static boolean hasTargetScript(String source, String output, String targetLanguage) {
        String language;
        if (targetLanguage == null) {
            language = "";
        } else {
            language = targetLanguage.trim().toLowerCase(Locale.US);
        }
        // An empty or "auto" target skips the check. Otherwise 10 target letters against 6 others
        // give 20 > 6 and pass, while 3 against 7 give 6 > 7 and fail.
        if (!language.isEmpty() && !"auto".equals(language)) {
            String remaining = stripSourceTokens(source, output);
            int index = 0;
            int targetLetters = 0;
            int otherLetters = 0;
            while (index < remaining.length()) {
                int codePoint = remaining.codePointAt(index);
                index += Character.charCount(codePoint);
                if (!Character.isLetter(codePoint)) {
                    continue;
                }
                if (matchesLanguageScript(codePoint, language)) {
                    targetLetters++;
                } else {
                    otherLetters++;
                }
            }
            return targetLetters > 0 && targetLetters * 2 > otherLetters;
        }
        return true;
    }

    public static String describeNegation(String source, String output) {
        // Produces text such as "negation(source=not,output=none)", listing the cues found on each
        // side.
        return "negation(source=" + listNegationCues(source) + ",output=" + listNegationCues(output) + ")";
    }

    public static String listNegationCues(String text) {
        StringBuilder cues = new StringBuilder();
        String cleaned = normalizeText(text).replaceAll("[\\p{Punct}，。！？；：]+", " ").replaceAll("\\s+", " ").trim();
        String padded = StringFormatter.concat(" ", cleaned, " ");
        for (String word : negationWords) {
            String normalizedWord = normalizeText(word).trim();
            if (normalizedWord.matches(".*[a-z].*") ? padded.contains(" " + normalizedWord + " ") : cleaned.contains(normalizedWord)) {
                if (cues.length() > 0) {
                    cues.append(',');
                }
                cues.append(normalizedWord);
                // The length cap is checked after appending, so the list can run somewhat past 40
                // characters. The two English pattern flags are added even after the cap, and the
                // Chinese and Devanagari patterns are never reported here.
                if (cues.length() >= 40) {
                    break;
                }
            }
        }
        String safeText = text == null ? "" : text;
        if (englishContractionPattern.matcher(safeText).find()) {
            if (cues.length() > 0) {
                cues.append(',');
            }
            cues.append("english_contraction");
        }
        if (englishUnpunctuatedPattern.matcher(safeText).find()) {
            if (cues.length() > 0) {
                cues.append(',');
            }
            cues.append("english_unpunctuated");
        }
        return cues.length() == 0 ? "none" : cues.toString();
    }

    public static String normalizeText(String text) {
        if (text == null) {
            text = "";
        }
        // For example "  Stop。 NOW " becomes "stop. now": trimmed, full-width sentence marks
        // turned into ASCII, whitespace collapsed and lowercased, with null treated as empty.
        return text.trim().replace('。', '.').replace('？', '?').replace('！', '!').replaceAll("\\s+", " ")
                .toLowerCase(Locale.US);
    }

    public static HashMap<String, Integer> countTokens(String text) {
        HashMap<String, Integer> counts = new HashMap<>();
        if (text == null) {
            text = "";
        }
        Matcher matcher = tokenPattern.matcher(text);
        while (matcher.find()) {
            // List markers are left out so item numbers never count as protected values. Trailing
            // punctuation is stripped inside normalizeToken.
            if (isNumberedListMarker(text, matcher)) {
                continue;
            }
            String key = normalizeToken(matcher.group());
            if (!key.isEmpty()) {
                counts.put(key, counts.getOrDefault(key, 0) + 1);
            }
        }
        return counts;
    }

    public static String normalizeToken(String token) {
        // "10 Minutes." becomes "10min" and "5 厘米" becomes "5cm". The two-character Chinese units
        // are replaced before "米" and "克" so they do not end up half-converted. The English unit
        // words are mapped only at the end of the token.
        return (token == null ? "" : token).replaceAll("[.,;:!?，。！？；：)\\]}>]+$", "").replaceAll("\\s+", "").toLowerCase(Locale.US).replace("分钟", "min").replace("小时", "hr").replace("公里", "km").replace("厘米", "cm").replace("毫米", "mm").replace("千克", "kg").replace("毫克", "mg").replace("摄氏度", "°c").replace("秒", "sec").replace("米", "m").replace("克", "g").replaceAll("(?:minutes?|mins?)$", "min").replaceAll("(?:seconds?|secs?)$", "sec").replaceAll("(?:hours?|hrs?)$", "hr")
                .replaceAll("(?:meters?|metres?)$", "m");
    }

    public static String describeTokenDiff(String source, String output) {
        // Missing and extra are summed per key. Source {5bar: 2} against output {5bar: 1, 6bar: 1}
        // gives missing=1 and extra=1, and equal counts add nothing to either.
        HashMap<String, Integer> sourceCounts = countTokens(source);
        HashMap<String, Integer> outputCounts = countTokens(output);
        int sourceTotal = sumPositiveCounts(sourceCounts);
        int outputTotal = sumPositiveCounts(outputCounts);
        int missing = 0;
        Integer zero = 0;
        HashSet<String> keys = new HashSet<>(sourceCounts.keySet());
        keys.addAll(outputCounts.keySet());
        int extra = 0;
        for (String key : keys) {
            int sourceCount = sourceCounts.getOrDefault(key, zero);
            int outputCount = outputCounts.getOrDefault(key, zero);
            if (sourceCount > outputCount) {
                missing += sourceCount - outputCount;
            } else {
                extra += outputCount - sourceCount;
            }
        }
        return "tokens(source=" + sourceTotal + ",output=" + outputTotal + ",missing=" + missing + ",extra=" + extra + ")";
    }

    public static ArrayList<TextSpan> extractTokens(String text) {
        ArrayList<TextSpan> spans = new ArrayList<>();
        if (text == null) {
            text = "";
        }
        Matcher matcher = tokenPattern.matcher(text);
        while (matcher.find()) {
            if (isNumberedListMarker(text, matcher)) {
                continue;
            }
            String token = stripTrailingPunctuation(matcher.group());
            if (token.isEmpty()) {
                continue;
            }
            // The span starts at the match start and ends after the stripped text, so trailing
            // punctuation falls outside it.
            spans.add(new TextSpan(matcher.start(), token, matcher.start() + token.length()));
        }
        return spans;
    }

    /**
     * Every protected source token must appear in the output at least as often; extra output tokens are
     * only allowed when they are number parts of a compound source token.
     */
    public static boolean protectedTokensPreserved(String source, String output) {
        Integer zero = 0;
        HashMap<String, Integer> sourceCounts = countTokens(source);
        HashMap<String, Integer> extraCounts = new HashMap<>(countTokens(output));
        // Any source key found fewer times in the output fails at once. Surplus output occurrences
        // stay in extraCounts, and exact matches are removed from it.
        for (Map.Entry<String, Integer> entry : sourceCounts.entrySet()) {
            int outputCount = extraCounts.getOrDefault(entry.getKey(), zero);
            if (outputCount < entry.getValue()) {
                return false;
            }
            if (outputCount == entry.getValue()) {
                extraCounts.remove(entry.getKey());
                continue;
            }
            extraCounts.put(entry.getKey(), outputCount - entry.getValue());
        }

        HashMap<String, Integer> partCounts = new HashMap<>();
        if (source == null) {
            source = "";
        }
        Matcher matcher = tokenPattern.matcher(source);
        while (matcher.find()) {
            if (isNumberedListMarker(source, matcher)) {
                continue;
            }
            String token = stripTrailingPunctuation(matcher.group());
            String lower = token.toLowerCase(Locale.US);
            if (!lower.startsWith("http") && !lower.contains("@")) {
                // Only tokens with two or more distinct number parts add part credit. For "10-20
                // bar" the parts "10" and "20" each get one, and a token repeating a part, such as
                // "5-5", adds none.
                Matcher numberMatcher = numberPattern.matcher(token);
                HashSet<String> parts = new HashSet<>();
                while (numberMatcher.find()) {
                    parts.add(normalizeToken(numberMatcher.group()));
                }
                if (parts.size() < 2) {
                    continue;
                }
                for (String part : parts) {
                    partCounts.put(part, partCounts.getOrDefault(part, zero) + 1);
                }
            }
        }

        // Every leftover output key, including one absent from the source, must be covered by part
        // credit. Output "10-20 bar (10 to 20)" passes for source "10-20 bar", but an extra "30"
        // fails.
        for (Map.Entry<String, Integer> entry : extraCounts.entrySet()) {
            if (entry.getValue() > partCounts.getOrDefault(entry.getKey(), zero)) {
                return false;
            }
        }
        return true;
    }

    // Blanks out Latin words of the source that were copied into the output.
    public static String stripSourceTokens(String source, String output) {
        if (output == null) {
            output = "";
        }
        String safeSource = source == null ? "" : source;
        // Each source word is quoted and replaced case-insensitively with a space, only where no
        // ASCII letter or digit touches it. Using a space keeps neighbouring letters from merging,
        // so source "Pump" blanks "Pump" in the output but not "Pumps".
        Matcher matcher = latinTokenPattern.matcher(safeSource);
        while (matcher.find()) {
            output = Pattern.compile("(?i)(?<![A-Za-z0-9])" + Pattern.quote(matcher.group()) + "(?![A-Za-z0-9])")
                    .matcher(output).replaceAll(" ");
        }
        return output;
    }
}
