package com.dw.communication;

/**
 * One Jatayu AI generation after its reasoning is stripped: the raw output, the text to show, what
 * was found while cleaning it, and whether it is usable (ok) or the message to show instead. Users
 * read ok as usable or valid, hadThinkTags as thinking and hadUnclosedThink as truncated.
 */
public final class GenerationResult {
    public final String raw;
    public final String text;
    public final boolean hadThinkTags;
    public final boolean hadUnclosedThink;
    public final boolean failed;
    public final boolean emptyAnswer;
    public final boolean ok;
    public final String message;

    public final boolean usable;
    public final boolean valid;
    public final boolean thinking;
    public final boolean truncated;

    public GenerationResult(String raw, String text, boolean hadThinkTags, boolean hadUnclosedThink,
            boolean failed, boolean emptyAnswer, boolean ok, String message) {
        this.raw = raw;
        this.text = text;
        this.hadThinkTags = hadThinkTags;
        this.hadUnclosedThink = hadUnclosedThink;
        this.failed = failed;
        this.emptyAnswer = emptyAnswer;
        this.ok = ok;
        this.message = message;
        this.usable = ok;
        this.valid = ok;
        this.thinking = hadThinkTags;
        this.truncated = hadUnclosedThink;
    }
}
