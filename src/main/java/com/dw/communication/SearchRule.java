package com.dw.communication;

import java.util.regex.Pattern;

public final class SearchRule {
    public final String literal;
    public final Pattern literalPattern;
    public final String replacement;
    public final boolean wholeWord;
    public final boolean caseInsensitive;
    public final boolean multiline;
    public final boolean dotAll;
    public final Pattern regexPattern;

    public SearchRule(String literal, String replacement, boolean wholeWord,
            boolean caseInsensitive, boolean multiline, boolean dotAll,
            Pattern regexPattern) {
        this.literal = literal;
        // Pattern.quote escapes regex metacharacters, so this matches literal exactly. The case,
        // multiline and dotAll flags are only stored and do not affect it. A null literal throws
        // here.
        this.literalPattern = Pattern.compile(Pattern.quote(literal));
        this.replacement = replacement;
        this.wholeWord = wholeWord;
        this.caseInsensitive = caseInsensitive;
        this.multiline = multiline;
        this.dotAll = dotAll;
        this.regexPattern = regexPattern;
    }
}
