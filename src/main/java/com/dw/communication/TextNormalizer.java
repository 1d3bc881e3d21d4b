/*
 * Cleans up chat text written in English; text in any other language is only trimmed. Links and
 * e-mail addresses are first swapped for private-use placeholder characters, so the spacing and
 * punctuation rules cannot alter them. Each non-blank line is then trimmed, re-spaced and
 * corrected for repeated punctuation and common misspellings. It may also have one of three speed
 * questions rewritten and gets a closing period. Lines are rejoined with single newlines and the
 * placeholders are swapped back in order.
 */
package com.dw.communication;

import app.bridge.DialogHelper;
import app.schema.ProtoSchemaRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextNormalizer {

    /**
     * \S+ runs to the next whitespace, so a period or comma right after a link is protected along
     * with it and escapes the spacing fixes.
     */
    public static final Pattern urlPattern = Pattern.compile("(?i)(?:\\b(?:https?://|www\\.)\\S+|\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}\\b)");

    /**
     * Group 1 is the setting, group 2 the material and group 3 an optional final mark; the $
     * anchor ties the match to the end of the line.
     */
    public static final Pattern speedQuestionPattern =
            Pattern.compile("(?i)\\b(?:specifically\\s+)?could you (?:please\\s+)?say what\\s+(.+?)\\s+is\\s+set\\s+for\\s+(.+?)([.!?]?)$");

    public static final Pattern wireSpeedPattern =
            Pattern.compile("(?i)\\bwhat is the speed of wire set for\\s+(.+?)([.!?]?)$");

    public static final Pattern wireSpeedAltPattern =
            Pattern.compile("(?i)\\bwhat(?: is)?(?: the)? wire speed(?: is)? set for\\s+(.+?)([.!?]?)$");

    /**
     * Insertion order fixes the order of the correction passes. The word-boundary checks stop
     * "recieve" from matching inside "recieved", so both entries are needed.
     */
    public static final LinkedHashMap typoCorrections = new LinkedHashMap();

    static {
        typoCorrections.put("teh", "the");
        typoCorrections.put("recieve", "receive");
        typoCorrections.put("recieved", "received");
        typoCorrections.put("seperate", "separate");
        typoCorrections.put("definately", "definitely");
        typoCorrections.put("becuase", "because");
        typoCorrections.put("adress", "address");
        typoCorrections.put("tomorow", "tomorrow");
        typoCorrections.put("langauge", "language");
        typoCorrections.put("mesage", "message");
        typoCorrections.put("traslation", "translation");
        typoCorrections.put("alot", "a lot");
        typoCorrections.put("availble", "available");
        typoCorrections.put("calender", "calendar");
        typoCorrections.put("comming", "coming");
        typoCorrections.put("enviroment", "environment");
        typoCorrections.put("goverment", "government");
        typoCorrections.put("immediatly", "immediately");
        typoCorrections.put("maintainance", "maintenance");
        typoCorrections.put("neccessary", "necessary");
        typoCorrections.put("occured", "occurred");
        typoCorrections.put("prefered", "preferred");
        typoCorrections.put("succesful", "successful");
        typoCorrections.put("untill", "until");
        typoCorrections.put("dont", "don't");
        typoCorrections.put("cant", "can't");
        typoCorrections.put("wont", "won't");
        typoCorrections.put("didnt", "didn't");
        typoCorrections.put("doesnt", "doesn't");
        typoCorrections.put("isnt", "isn't");
        typoCorrections.put("arent", "aren't");
        typoCorrections.put("wasnt", "wasn't");
        typoCorrections.put("werent", "weren't");
        typoCorrections.put("havent", "haven't");
        typoCorrections.put("hasnt", "hasn't");
        typoCorrections.put("hadnt", "hadn't");
        typoCorrections.put("couldnt", "couldn't");
        typoCorrections.put("shouldnt", "shouldn't");
        typoCorrections.put("wouldnt", "wouldn't");
    }

    public static String normalizeText(String rawText, String rawLanguage) {
        String text = rawText.trim();
        if (text.isEmpty()) return text;

        // A null or non-English language returns the text trimmed but otherwise unchanged.
        String language = rawLanguage == null ? "" : rawLanguage.trim();
        if (!"English".equalsIgnoreCase(language)) return text;

        // Curly quotes and non-breaking spaces become plain ASCII, so later checks such as the
        // closing-period test for ' and " see a single form.
        text = text.replace('\u2018', '\'')
                .replace('\u2019', '\'')
                .replace('\u201C', '"')
                .replace('\u201D', '"')
                .replace('\u00A0', ' ');

        ArrayList<String> urls = new ArrayList<String>();
        Matcher urlMatcher = urlPattern.matcher(text);
        StringBuffer protectedText = new StringBuffer();
        while (urlMatcher.find()) {
            // The nth match becomes the single character U+E000 plus n, so the first link is
            // U+E000 and the second U+E001. Its original text is kept in urls at index n.
            String token = String.valueOf((char) (0xE000 + urls.size()));
            urls.add(urlMatcher.group());
            urlMatcher.appendReplacement(protectedText, Matcher.quoteReplacement(token));
        }
        urlMatcher.appendTail(protectedText);

        text = protectedText.toString();
        text = text.replace("\r\n", "\n").replace('\r', '\n');

        // Blank lines, including those kept by the -1 limit, are dropped below, so "a\n\nb" comes
        // out as "a.\nb.".
        String[] lines = text.split("\\n", -1);
        StringBuilder result = new StringBuilder(text.length() + 8);

        for (String rawLine : lines) {
            String line = rawLine == null ? "" : rawLine.trim();
            if (line.isEmpty()) {
                continue;
            }

            // Collapses tabs, vertical tabs, form feeds and spaces, but not newlines, which were
            // already split out.
            line = line.replaceAll("[\\t\\x0B\\f ]+", " ");
            // Removes space before punctuation, so "hello , world" becomes "hello, world".
            line = line.replaceAll("\\s+([,.;:!?])", "$1");
            // Between digits, any dash with optional spaces becomes a hyphen, so "3 – 5" becomes
            // "3-5".
            line = line.replaceAll("(?<=\\d)\\s*[-\\u2013\\u2014]\\s*(?=\\d)", "-");
            // A space is added after , ; : ! ? only before a letter, so "a,b" becomes "a, b" while
            // "1,000" is left alone.
            line = line.replaceAll("([,;:!?])(?=[A-Za-z])", "$1 ");
            line = line.replaceAll("!{2,}", "!");
            line = line.replaceAll("\\?{2,}", "?");
            // Runs of four or more dots shrink to an ellipsis; exactly three dots are kept.
            line = line.replaceAll("\\.{4,}", "...");

            line = line.replaceAll("(?i)(?<![\\p{L}\\p{N}_@])i(?![\\p{L}\\p{N}_@])", "I");

            for (Object entryObject : typoCorrections.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObject;
                String source = (String) entry.getKey();
                String replacement = (String) entry.getValue();

                // Matches the key as a whole word, case-insensitively, with no letter, digit or
                // underscore touching it.
                Pattern pattern = Pattern.compile("(?i)(?<![\\p{L}\\p{N}_])" +
                        Pattern.quote(source) + "(?![\\p{L}\\p{N}_])");

                Matcher matcher = pattern.matcher(line);
                StringBuffer corrected = new StringBuffer();
                while (matcher.find()) {
                    String original = matcher.group();
                    String correctedWord;
                    // Matches whose first letter is uppercase, such as "Teh" or "DONT", are left
                    // as written. Lowercase ones such as "dont" become the map value, "don't".
                    if (original.isEmpty() || Character.isUpperCase(original.charAt(0))) {
                        correctedWord = original;
                    } else if (original.equals(original.toUpperCase(Locale.US))) {
                        correctedWord = replacement.toUpperCase(Locale.US);
                    } else {
                        correctedWord = replacement;
                    }
                    matcher.appendReplacement(corrected, Matcher.quoteReplacement(correctedWord));
                }
                matcher.appendTail(corrected);
                line = corrected.toString();
            }

            Matcher speedQuestion = speedQuestionPattern.matcher(line);
            // Only the first of the three patterns that matches rewrites the line. For example,
            // "could you say what speed is set for tungsten?" gives setting "speed", material
            // "tungsten" and mark "?", which selects the tungsten wording.
            if (speedQuestion.find()) {
                // A missing final mark defaults to a period.
                String punctuation = speedQuestion.group(3).isEmpty() ? "." : speedQuestion.group(3);
                String objectName = speedQuestion.group(1).trim();
                String materialName = speedQuestion.group(2).trim();
                String replacement;
                if ("speed".equalsIgnoreCase(objectName) && "tungsten".equalsIgnoreCase(materialName)) {
                    replacement = DialogHelper.formatMessage("please specify the wire speed setting for tungsten wire", punctuation);
                } else {
                    // Any other pair becomes "please specify the <setting> setting for <material>"
                    // plus the mark, e.g. "feed rate" and "steel".
                    replacement = ProtoSchemaRegistry.joinParts("please specify the ", objectName, " setting for ", materialName, punctuation);
                }
                // replaceFirst swaps only the matched part, so any text before the question stays.
                line = speedQuestion.replaceFirst(Matcher.quoteReplacement(replacement));
            } else {
                Matcher wireSpeed = wireSpeedPattern.matcher(line);
                if (wireSpeed.find()) {
                    String punctuation = wireSpeed.group(2).isEmpty() ? "." : wireSpeed.group(2);
                    String materialName = wireSpeed.group(1).trim();
                    // For example, "what is the speed of wire set for tungsten." becomes "Please
                    // specify the wire speed setting for tungsten wire.".
                    if ("tungsten".equalsIgnoreCase(materialName)) {
                        materialName = "tungsten wire";
                    }
                    line = wireSpeed.replaceFirst(Matcher.quoteReplacement(
                            "Please specify the wire speed setting for " + materialName + punctuation));
                } else {
                    Matcher wireSpeedAlt = wireSpeedAltPattern.matcher(line);
                    if (wireSpeedAlt.find()) {
                        String punctuation = wireSpeedAlt.group(2).isEmpty() ? "." : wireSpeedAlt.group(2);
                        String materialName = wireSpeedAlt.group(1).trim();
                        if ("tungsten".equalsIgnoreCase(materialName)) {
                            materialName = "tungsten wire";
                        }
                        line = wireSpeedAlt.replaceFirst(Matcher.quoteReplacement(
                                "Please specify the wire speed setting for " + materialName + punctuation));
                    }
                }
            }

            // Collapses double spaces that the rewrites may have left.
            line = line.replaceAll(" {2,}", " ").trim();
            if (line.isEmpty() || line.matches("(?i)^(?:https?://|www\\.)\\S+$") || line.matches("(?i)^\\S+@\\S+\\.[A-Z]{2,}$")) {
                // Preserve complete URLs and e-mail addresses literally.
            } else {
                // For example, "see you soon" ends in a letter and gains a period, while "done!"
                // ends in another symbol and is left as it is.
                int lastCodePoint = line.codePointBefore(line.length());
                if (!Character.isLetterOrDigit(lastCodePoint)
                        && lastCodePoint != ')'
                        && lastCodePoint != ']'
                        && lastCodePoint != '"'
                        && lastCodePoint != '\'') {
                    // Lines ending in other symbols, such as emoji or protected links, get no period.
                } else {
                    line = line + ".";
                }
            }

            // Lines are joined with single newlines, with no separator before the first.
            if (!line.isEmpty()) {
                if (result.length() > 0) result.append('\n');
                result.append(line);
            }
        }

        String normalized = result.toString();
        // Placeholders are restored in index order, putting each link or address back exactly as
        // matched.
        for (int i = 0; i < urls.size(); i++) {
            normalized = normalized.replace(String.valueOf((char) (0xE000 + i)), (String) urls.get(i));
        }
        return normalized.trim();
    }
}
