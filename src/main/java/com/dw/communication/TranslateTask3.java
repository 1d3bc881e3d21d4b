/*
 * Passes the trimmed string held in the source's d field to the listener, together with
 * "Translated online." and a true flag. Both kind values do the same.
 */
package com.dw.communication;

public final class TranslateTask3 implements Runnable {
    public final int kind;
    public final TextResultListener presenter;
    public final androidx.fragment.app.a_2 source;

    public TranslateTask3(TextResultListener textResultListener, androidx.fragment.app.a_2 a_2, int i) {
        this.kind = i;
        this.presenter = textResultListener;
        this.source = a_2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String str = "Translated online.";
        TextResultListener textResultListener;
        if (i == 0) {
            textResultListener = this.presenter;
            textResultListener.onTextReady(((String) this.source.d).trim(), str, true);
        } else {
            textResultListener = this.presenter;
            textResultListener.onTextReady(((String) this.source.d).trim(), str, true);
        }
    }
}
