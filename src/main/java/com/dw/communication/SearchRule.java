package com.dw.communication;

import java.util.regex.Pattern;

public final class SearchRule {
    public final String literal;
    public final Pattern literalPattern;
    public final String replacement;
    public final boolean wholeWord;
    public final boolean exactLookup;
    public final boolean detectable;
    public final boolean dotAll;
    public final Pattern regexPattern;

    public SearchRule(String literal, String replacement, boolean wholeWord,
            boolean exactLookup, boolean detectable, boolean dotAll,
            Pattern regexPattern) {
        this.literal = literal;
        // Pattern.quote escapes regex metacharacters, so this matches literal exactly. The flags
        // are only stored and do not affect it. A null literal throws
        // here.
        this.literalPattern = Pattern.compile(Pattern.quote(literal));
        this.replacement = replacement;
        this.wholeWord = wholeWord;
        this.exactLookup = exactLookup;
        this.detectable = detectable;
        this.dotAll = dotAll;
        this.regexPattern = regexPattern;
    }
}
