/*
 * Cleans raw model output in two stages. `stripThinkTags` removes closed reasoning blocks, then
 * any unclosed block running to the end, then stray closing tags, and it fails the result on empty
 * or failed output. `prepareDraft` builds on that. For kinds other than "summary" and "draft" it
 * flattens line breaks, and it cuts overlong text back to its last sentence end. Both return a
 * `GenerationResult` that carries the same retry message on failure.
 */
package com.dw.communication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Removes model reasoning blocks from generated text and trims drafts for display. */
public abstract class ThinkTagStripper {
    /**
     * `(?is)` makes matching case-insensitive and lets `.` cross newlines. The lazy `.*?` ends
     * each block at its own closing tag, so text between two blocks is kept.
     */
    public static final Pattern thinkBlockPattern = Pattern.compile("(?is)<think\\b[^>]*>.*?</think>");
    /**
     * `\z` anchors at the very end of input, so everything from an unclosed opening tag onward is
     * removed.
     */
    public static final Pattern unclosedThinkPattern = Pattern.compile("(?is)<think\\b[^>]*>.*\\z");
    public static final Pattern closeThinkPattern = Pattern.compile("(?i)</think>");

    public static GenerationResult prepareDraft(String raw, String draftKind, boolean failed) {
        GenerationResult result = stripThinkTags(raw, failed);
        if (!result.ok) return result;
        String text = result.text;
        if (!"summary".equals(draftKind) && !"draft".equals(draftKind)) {
            text = text.replace('\r', ' ').replace('\n', ' ').replaceAll(" {2,}", " ").trim();
        }
        // "summary" and "draft" allow 900 characters; every other kind allows 280.
        int limit = "summary".equals(draftKind) || "draft".equals(draftKind) ? 900 : 280;
        text = text == null ? "" : text.trim();
        if (text.length() > limit) {
            String cut = text.substring(0, limit);
            int end = -1;
            // The scan walks backwards for the last ASCII or full-width sentence mark, or a danda,
            // and sets `end` just past it. With a 280 limit the threshold is min(20, 70) = 20, so
            // a last period at index 10 gives `end` 11 and an empty draft, and no mark at all
            // leaves `end` at -1, which also empties it.
            for (int i = cut.length() - 1; i >= 0; i--) {
                char character = cut.charAt(i);
                if (character == '.' || character == '!' || character == '?' || character == '\u3002'
                        || character == '\uFF01' || character == '\uFF1F' || character == '\u0964') {
                    end = i + 1;
                    break;
                }
            }
            // Too little text before the last sentence end counts as no usable draft.
            text = end < Math.min(20, limit / 4) ? "" : cut.substring(0, end).trim();
        }
        // Text within the limit is not checked for a sentence end; any non-empty text counts as
        // complete.
        boolean completeSentence = !text.isEmpty();
        return new GenerationResult(result.raw, text, result.hadThinkTags, result.hadUnclosedThink,
                result.failed, result.emptyAnswer, completeSentence,
                completeSentence ? "" : "Jatayu AI couldn't draft that just now. Try again.");
    }

    public static GenerationResult stripThinkTags(String raw, boolean failed) {
        String source = raw == null ? "" : raw;
        // Tag presence is judged on the untouched source, before anything is removed.
        boolean hadThinkTags = thinkBlockPattern.matcher(source).find()
                || unclosedThinkPattern.matcher(source).find();

        String cleaned = thinkBlockPattern.matcher(source).replaceAll("");
        Matcher unclosedMatcher = unclosedThinkPattern.matcher(cleaned);
        // The unclosed check runs after closed blocks are gone, so "<think>a</think> b" is not
        // reported as unclosed.
        boolean hadUnclosedThinkBlock = unclosedMatcher.find();
        if (hadUnclosedThinkBlock) {
            cleaned = unclosedMatcher.replaceAll("");
        }
        // Leftover closing tags, such as one with no opening tag before it, are removed before
        // trimming.
        cleaned = closeThinkPattern.matcher(cleaned).replaceAll("").trim();

        boolean emptyAnswer = cleaned.isEmpty();
        // A failed generation always fails the result, even when a non-empty answer remains; the
        // displayed text is then empty.
        boolean ok = !emptyAnswer && !failed;
        String message = ok ? "" : "Jatayu AI couldn't draft that just now. Try again.";
        String displayed = ok ? cleaned : "";
        return new GenerationResult(source, displayed, hadThinkTags, hadUnclosedThinkBlock,
                failed, emptyAnswer, ok, message);
    }
}
