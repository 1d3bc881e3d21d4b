/*
 * Converts plain text with bullet markers and ** or _ emphasis into a small HTML fragment. toHtml
 * splits the text into lines, groups bullet lines into ul lists and wraps other lines in p, or the
 * first one in h2 for a formal phone draft. Each line's text goes through formatInline, which
 * escapes HTML characters before adding strong and em tags.
 */
package com.dw.communication;

import java.util.regex.Pattern;

public abstract class TextFormatter {
    public static final Pattern HTML_TAG_PATTERN = Pattern.compile("<\\s*(script|style|iframe|object|embed|form|input|button|link|meta|img|svg|video|audio|canvas)\\b", Pattern.CASE_INSENSITIVE);
    public static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("\\b(on[a-z]+|style|class|id|src|href)\\s*=", Pattern.CASE_INSENSITIVE);
    public static final Pattern SCHEME_PATTERN = Pattern.compile("(javascript|vbscript|data)\\s*:", Pattern.CASE_INSENSITIVE);
    public static final Pattern FORMATTING_TAG_PATTERN = Pattern.compile("</?(b|strong|em|i|u|p|ul|ol|li|h2|h3)>|<br\\s*/?>", Pattern.CASE_INSENSITIVE);
    public static final Pattern BOLD_PATTERN = Pattern.compile("\\*\\*(.+?)\\*\\*");
    public static final Pattern ITALIC_PATTERN = Pattern.compile("(?<!_)_(.+?)_(?!_)");

    public static String toHtml(String text, boolean formalPhoneDraft) {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty()) return "";
        // Capacity is capped at 12000, the same limit the output is checked against.
        StringBuilder result = new StringBuilder(Math.min(12000, value.length() + 64));
        boolean listOpen = false;
        // When not a formal draft this starts true, so the heading branch never runs. For a formal
        // draft it starts false and turns true after the first heading.
        boolean closingCheck = !formalPhoneDraft;
        for (String rawLine : value.split("\\r?\\n")) {
            String line = rawLine.trim();
            // A blank line closes any open list, so bullet groups separated by a blank line become
            // separate lists.
            if (line.isEmpty()) {
                if (listOpen) {
                    result.append("</ul>");
                    listOpen = false;
                }
                continue;
            }
            // Each marker plus its space is two characters, so substring(2) strips both. A line
            // like "-item" with no space becomes a paragraph.
            if (line.startsWith("- ") || line.startsWith("* ") || line.startsWith("\u2022 ")) {
                if (!listOpen) {
                    result.append("<ul>");
                    listOpen = true;
                }
                result.append("<li>").append(formatInline(line.substring(2).trim())).append("</li>");
            } else {
                if (listOpen) {
                    result.append("</ul>");
                    listOpen = false;
                }
                // Only the first plain line becomes a heading
                if (formalPhoneDraft && !closingCheck) {
                    result.append("<h2>").append(formatInline(line)).append("</h2>");
                    closingCheck = true;
                } else {
                    result.append("<p>").append(formatInline(line)).append("</p>");
                }
            }
        }
        if (listOpen) result.append("</ul>");
        // Example: a 9000-character text whose HTML exceeds 12000 is retried with its first 4000
        // characters, and a 3000-character one with its first 1500. This repeats while the output
        // is still too long.
        String html = result.toString();
        // Too long: retry with a truncated text and no heading
        return html.length() <= 12000 ? html : toHtml(value.substring(0, value.length() > 4000 ? 4000 : value.length() / 2), false);
    }

    public static String formatInline(String text) {
        // The ampersand is escaped first so the later entities are not escaped again, and all
        // escaping runs before tags are added so the added tags survive.
        String html = text
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
        // Non-greedy matching pairs the nearest markers, so "**a** and **b**" yields two strong
        // elements.
        html = BOLD_PATTERN.matcher(html).replaceAll("<strong>$1</strong>");
        // The opening underscore must not follow another underscore and the closing one must not
        // precede one; "_x_" becomes emphasized x.
        return ITALIC_PATTERN.matcher(html).replaceAll("<em>$1</em>");
    }
}
