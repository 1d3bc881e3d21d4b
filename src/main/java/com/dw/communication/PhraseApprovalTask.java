/*
 * When run, delivers one text result to a TextResultListener: either an approved phrase or a
 * friendly error message built from the stored text.
 */
package com.dw.communication;

public final class PhraseApprovalTask implements Runnable {
    public final int kind;
    public final TextResultListener sink;
    public final String phrase;

    /**
     * Kind 0 passes the phrase through as the text, with a fixed approval note.
     */
    public PhraseApprovalTask(TextResultListener listener, String text) {
        this.kind = 0;
        this.sink = listener;
        this.phrase = text;
    }

    /**
     * Kind 1 treats the payload as raw error text for TranslationEngine.friendlyError.
     */
    public PhraseApprovalTask(TranslationEngine engine, TextResultListener target, String payload) {
        this.kind = 1;
        this.sink = target;
        this.phrase = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.sink.onTextReady(this.phrase, "Approved offline phrase.", false);
                break;
            default:
                String text = TranslationEngine.friendlyError(this.phrase);
                // On the error path the text is empty and the converted message goes in the second
                // slot; both paths pass false last.
                this.sink.onTextReady("", text, false);
                break;
        }
    }
}
