/*
 * Replaces sensitive spans of a message with bracketed placeholders before translation and keeps a
 * list mapping each placeholder back to its text. The spans come from TranslationQualityChecker
 * tokens, @-mentions and names taken from a sender header. For English sources they also include
 * names found by greeting, leading and title patterns. Overlapping spans are resolved by start
 * position, and placeholder prefixes are chosen so they do not already occur in the text. For
 * Chinese-to-English, glossary terms are swapped or given placeholders of their own.
 * namesPreserved uses the same name sources to check that a translation repeats each name at least
 * as often as the source.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextRedactor {
    /**
     * Per line, captures 1 to 80 characters before the first colon, excluding colons and line
     * breaks; trailing spaces are trimmed later.
     */
    public static final Pattern headerPattern = Pattern.compile("(?m)^\\s*([^:\\r\\n]{1,80})\\s*:");
    /**
     * A capitalized word at line start followed by a comma, a full-width comma or a colon, for
     * example "Maria," in "Maria, see below".
     */
    public static final Pattern leadingNamePattern = Pattern.compile("(?mu)^\\s*([A-Z][\\p{L}'’-]{1,})(?=\\s*[,，:])");
    public static final Pattern greetingNamePattern = Pattern.compile("(?mu)(?<![\\p{L}\\p{N}_])(?i:hi|hello|dear|thanks)\\s+([A-Z][\\p{L}'’-]{1,})(?=\\s*[,，:!])");
    /**
     * Group 1 includes the title, so "Dr. Lee Chan" is masked and counted as a whole; up to two
     * more capitalized words may follow the first name.
     */
    public static final Pattern titledNamePattern = Pattern.compile("(?u)(?<![\\p{L}\\p{N}_])((?i:Mr|Mrs|Ms|Miss|Dr|Prof)\\.?\\s+[A-Z][\\p{L}'’-]{1,}(?:\\s+[A-Z][\\p{L}'’-]{0,}){0,2})(?![\\p{L}\\p{N}_])");
    /**
     * An @ handle of 2 to 64 ASCII characters starting with a letter, not preceded by a letter,
     * digit or underscore.
     */
    public static final Pattern mentionPattern = Pattern.compile("(?<![\\p{L}\\p{N}_])@[A-Za-z][A-Za-z0-9._-]{1,63}");
    /**
     * Compared after lower-casing and collapsing whitespace, so "Thank   You" counts as a stop
     * phrase.
     */
    public static final Set stopPhrases = Set.of("please", "thanks", "thank you", "good morning", "good afternoon", "good evening", "dear team", "hello team", "hi team", "eagle communicator", "acme works");

    /**
     * Group 0 records the whole match and group 1 only the captured name; start and end offsets
     * come from the same group.
     */
    public static void collectMatches(String text, Pattern pattern, ArrayList<TextSpan> list, int group) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String value = matcher.group(group);
            if (value != null && !value.trim().isEmpty() && !isStopPhrase(value)) {
                list.add(new TextSpan(matcher.start(group), value, matcher.end(group)));
            }
        }
    }

    /**
     * Spreadsheet-style letters: 0→A, 25→Z, 26→AA, 27→AB. For 26, the first pass appends A and
     * leaves 26/26−1 = 0, and the second appends A and leaves −1. Negative input is treated as 0.
     */
    public static String indexToLetters(int index) {
        StringBuilder letters = new StringBuilder();
        int remaining = Math.max(index, 0);
        do {
            letters.append((char) ('A' + (remaining % 26)));
            remaining = remaining / 26 - 1;
        } while (remaining >= 0);
        return letters.reverse().toString();
    }

    public static void collectNames(String text, Pattern pattern, LinkedHashSet<String> names) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String value = matcher.group(1);
            if (value != null && !value.trim().isEmpty() && !isStopPhrase(value)) {
                names.add(value.trim());
            }
        }
    }

    /**
     * A null or blank term counts as 0, so it never makes namesPreserved fail.
     */
    public static int countOccurrences(String text, String term) {
        if (term == null || term.trim().isEmpty()) {
            return 0;
        }
        int count = 0;
        Matcher matcher = wholeWordPattern(term).matcher(text);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Terms with an ASCII letter use ASCII word characters as boundaries; others use any Unicode
     * letter or digit. For example, "Ann" matches in "Ann's" but not in "Anna". Matching ignores
     * case, and the term is quoted, so its regex characters are literal.
     */
    public static Pattern wholeWordPattern(String term) {
        String trimmed = term == null ? "" : term.trim();
        String boundaryClass = trimmed.matches(".*[A-Za-z].*")
                ? "A-Za-z0-9_"
                : "\\p{L}\\p{N}_";
        return Pattern.compile(
                "(?iu)(?<![" + boundaryClass + "])"
                        + Pattern.quote(trimmed)
                        + "(?![" + boundaryClass + "])"
        );
    }

    public static boolean isStopPhrase(String value) {
        String normalized = value.trim().toLowerCase(Locale.US).replaceAll("\\s+", " ");
        // An empty or all-whitespace value also counts as a stop phrase.
        return normalized.isEmpty() || stopPhrases.contains(normalized);
    }

    /**
     * Names come from the sender header plus the three name patterns run over the source. The
     * check fails as soon as one name appears in the translation fewer times than in the source;
     * for example, one "Ann" in the source and none in the translation gives false.
     */
    public static boolean namesPreserved(String source, String sender, String translation) {
        String target = translation == null ? "" : translation;
        LinkedHashSet<String> names = new LinkedHashSet<>(extractHeaderNames(sender));
        collectNames(source, leadingNamePattern, names);
        collectNames(source, greetingNamePattern, names);
        collectNames(source, titledNamePattern, names);
        for (String name : names) {
            int sourceCount = countOccurrences(source, name);
            if (sourceCount > 0 && countOccurrences(target, name) < sourceCount) {
                return false;
            }
        }
        return true;
    }

    public static LinkedHashSet<String> extractHeaderNames(String sender) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        String source = sender == null ? "" : sender;
        Matcher matcher = headerPattern.matcher(source);
        while (matcher.find()) {
            String name = matcher.group(1).trim();
            // Keeps header names of 2 to 80 characters; the set keeps the first-seen order and
            // drops duplicates.
            if (name.length() >= 2 && name.length() <= 80 && !isStopPhrase(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * For Chinese-to-English text that contains glossary terms, each term is first replaced by its
     * glossary replacement in place. Spans are then masked with header names always included.
     */
    public static SecureStore redactText(String text, String source, String target, String sender) {
        if ("Chinese".equalsIgnoreCase(source)
                && "English".equalsIgnoreCase(target)
                && TermGlossary.containsTerm(text, source, target)) {
            String redacted = text;
            for (SearchRule term : (List<SearchRule>) TermGlossary.termsFor(source, target)) {
                redacted = term.literalPattern.matcher(redacted)
                        .replaceAll(Matcher.quoteReplacement(term.replacement));
            }
            return redactSpans(redacted, source, sender, true);
        }
        return redactSpans(text, source, sender, true);
    }

    /**
     * Spans are masked first with a "DWV" prefix. For Chinese-to-English, each dotAll glossary
     * term is then replaced by its own "DWT" placeholder, which restores to the term's
     * replacement. The counter next runs across all terms, so the placeholders go A, B, C… over
     * the whole text.
     */
    public static SecureStore redactForTranslation(String text, String source, String target, String sender, boolean maskHeaderNames) {
        SecureStore secure = redactSpans(text, source, sender, maskHeaderNames);
        ArrayList restore = new ArrayList<>((List) secure.storage);
        String prefix = uniquePlaceholderPrefix(text, "DWT");
        String redacted = (String) secure.owner;
        if ("Chinese".equalsIgnoreCase(source)
                && "English".equalsIgnoreCase(target)
                && TermGlossary.containsTerm(text, source, target)) {
            int next = 0;
            for (SearchRule term : (List<SearchRule>) TermGlossary.termsFor(source, target)) {
                if (!term.dotAll) continue;
                Matcher matcher = term.literalPattern.matcher(redacted);
                StringBuffer output = new StringBuffer();
                boolean found = false;
                while (matcher.find()) {
                    found = true;
                    String placeholder = "[" + prefix + indexToLetters(next) + "]";
                    restore.add(new StringPair(placeholder, term.replacement));
                    next++;
                    matcher.appendReplacement(output, Matcher.quoteReplacement(placeholder));
                }
                // appendTail runs only after a match, so a term with no hits leaves redacted
                // unchanged.
                if (found) {
                    matcher.appendTail(output);
                    redacted = output.toString();
                }
            }
        }
        return new SecureStore(redacted, restore);
    }

    public static SecureStore redactSpans(String source, String sourceLanguage, String sender, boolean maskHeaderNames) {
        // Starts from the quality checker's tokens and adds mentions; header names and, for
        // English sources, pattern names are added only when maskHeaderNames is true.
        ArrayList<TextSpan> spans = new ArrayList<>(TranslationQualityChecker.extractTokens(source));
        collectMatches(source, mentionPattern, spans, 0);
        if (maskHeaderNames) {
            for (String name : extractHeaderNames(sender)) {
                if (name != null && name.trim().length() >= 2 && !isStopPhrase(name)) {
                    Matcher matcher = wholeWordPattern(name).matcher(source);
                    while (matcher.find()) {
                        spans.add(new TextSpan(matcher.start(), matcher.group(), matcher.end()));
                    }
                }
            }
            if ("English".equalsIgnoreCase(sourceLanguage)) {
                collectMatches(source, leadingNamePattern, spans, 1);
                collectMatches(source, greetingNamePattern, spans, 1);
                collectMatches(source, titledNamePattern, spans, 1);
            }
        }
        // Sorting by start, then end, lets the earliest span win and, on equal starts, the shorter
        // one. For example, [0,5) is kept and [0,9) is then skipped because 0 < 5.
        spans.sort(Comparator.comparingInt((TextSpan span) -> span.start).thenComparing((TextSpan span) -> span.end));
        ArrayList<TextSpan> selected = new ArrayList<>();
        int previousEnd = -1;
        for (TextSpan span : spans) {
            if (span.start < previousEnd) continue;
            selected.add(span);
            previousEnd = span.end;
        }

        ArrayList storage = new ArrayList<>();
        String prefix = uniquePlaceholderPrefix(source, "DWV");
        StringBuilder secure = new StringBuilder(source.length() + selected.size() * 4);
        int cursor = 0;
        for (int index = 0; index < selected.size(); index++) {
            TextSpan span = selected.get(index);
            secure.append(source, cursor, span.start);
            // Placeholders follow the order of selected spans, so the first is "[DWVA]" unless the
            // prefix had to change.
            String placeholder = "[" + prefix + indexToLetters(index) + "]";
            secure.append(placeholder);
            storage.add(new StringPair(placeholder, span.text));
            cursor = span.end;
        }
        secure.append(source, cursor, source.length());
        return new SecureStore(secure.toString(), storage);
    }

    /**
     * Checks the upper-cased text for "[" + prefix and tries base+A, base+B… until one is absent.
     * For example, text containing "[dwv" gives "DWVA", and if "[DWVA" is also present, "DWVB".
     */
    public static String uniquePlaceholderPrefix(String text, String base) {
        String uppercase = text.toUpperCase(Locale.US);
        String prefix = base;
        for (int suffix = 0; uppercase.contains("[" + prefix); suffix++) {
            prefix = base + indexToLetters(suffix);
        }
        return prefix;
    }
}
