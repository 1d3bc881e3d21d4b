/*
 * Holds a chat's draft text and title under a fixed chat key; inputField stays null until it is
 * assigned after construction.
 */
package com.dw.communication;

import android.widget.EditText;

public final class DraftState {

    public final String chatKey;
    public String draftText;
    public String title;
    public EditText inputField;

    public DraftState(String chatKey, String title, String draftText) {
        this.chatKey = chatKey;
        this.draftText = draftText;
        this.title = title;
    }
}
