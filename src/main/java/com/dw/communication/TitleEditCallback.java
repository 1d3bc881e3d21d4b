/*
 * Receives the text produced for one step of an automatic form fill. When MainActivity.isComplete
 * reports the session complete, a trimmed result that passes the quality check is written into the
 * step's JSON field. The fill then continues at the next item index, and if the session check
 * fails, the chain stops here.
 */
package com.dw.communication;

import android.app.AlertDialog;

import java.util.ArrayList;

import chat.ChatKey;

import org.json.JSONException;
import org.json.JSONObject;

public final class TitleEditCallback implements TextResultListener {

    public final MainActivity activity;

    public final ChatKey session;

    public final String title;

    public final String text;

    public final NamedJson store;

    public final ArrayList items;

    public final int index;

    public final JSONObject draft;

    public final JSONObject original;

    public final AlertDialog dialog;

    public TitleEditCallback(MainActivity activity, ChatKey session, String title, String text, NamedJson store, ArrayList items, int index, JSONObject draft, JSONObject original, AlertDialog dialog) {
        this.activity = activity;
        this.session = session;
        this.title = title;
        this.text = text;
        this.store = store;
        this.items = items;
        this.index = index;
        this.draft = draft;
        this.original = original;
        this.dialog = dialog;
    }

    @Override
    public final void onTextReady(String spoken, String source, boolean z) {
        final NamedJson namedJson = this.store;
        if (MainActivity.isComplete(this.session)) {
            final String title = this.title;

            // A failed quality check leaves the field unchanged, but the fill still moves on.
            if (TranslationQualityChecker.isFullyValid(title, spoken, this.text)) {
                try {
                    // A JSONException is swallowed, so a failed write does not stop the fill.
                    namedJson.json.put(namedJson.name, spoken.trim());
                } catch (JSONException ignored) {
                }
            }
            // Passing `index + 1` with the same items, draft and dialog advances the chain by one
            // step.
            activity.runAutoFormSteps(this.items, this.index + 1, this.text, this.draft, this.original, this.dialog,
                    this.session);
        }
    }
}
