package com.dw.communication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks a proposed correction of a message: numbers, identifiers, negatives and urgent words must
 * stay as they were, and the text may not grow or shrink much.
 */
public final class CorrectionCheck {
    // Tokens holding a digit, an @, a # or a URL, and words whose loss would change the meaning.
    public static final Pattern PROTECTED_TOKEN = Pattern.compile(
            "https?://\\S+|[\\w.+-]*@[\\w.-]+|#\\w+|\\S*\\d\\S*");
    public static final Set<String> MEANING_WORDS = new LinkedHashSet<String>(java.util.Arrays.asList(
            "not", "no", "never", "none", "nothing", "cannot", "can't", "don't", "doesn't", "didn't",
            "won't", "isn't", "aren't", "wasn't", "weren't", "shouldn't", "mustn't",
            "urgent", "urgently", "asap", "emergency", "immediately", "now"));

    /** The protected terms found in one text but not the other, in order of first appearance. */
    public static List<String> changedTerms(String original, String corrected) {
        List<String> before = protectedTerms(original);
        List<String> after = protectedTerms(corrected);
        ArrayList<String> changed = new ArrayList<String>();
        for (String term : before) {
            if (!after.remove(term) && !changed.contains(term)) changed.add(term);
        }
        for (String term : after) {
            if (!changed.contains(term)) changed.add(term);
        }
        return changed;
    }

    /**
     * A correction is safe when it is not blank, stays within 4000 characters and keeps roughly
     * the original length: at least half and at most one and a half times, give or take 10.
     */
    public static boolean isSafeCorrection(String original, String corrected) {
        if (original == null || corrected == null) return false;
        String source = original.trim();
        String result = corrected.trim();
        if (source.isEmpty() || result.isEmpty() || result.length() > 4000) return false;
        return result.length() >= source.length() / 2 - 10 && result.length() <= source.length() * 3 / 2 + 10;
    }

    public static List<String> protectedTerms(String text) {
        ArrayList<String> terms = new ArrayList<String>();
        if (text == null) return terms;
        Matcher matcher = PROTECTED_TOKEN.matcher(text);
        while (matcher.find()) {
            terms.add(matcher.group().replaceAll("[.,;:!?)]+$", ""));
        }
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}']+")) {
            if (MEANING_WORDS.contains(word)) terms.add(word);
        }
        return terms;
    }
}
