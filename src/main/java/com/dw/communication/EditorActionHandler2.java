/*
 * Routes a keyboard editor action to an owner chosen by kind. Kinds 0 and 1 run a search on
 * IME_ACTION_SEARCH, and kind 2 runs a deferred task on IME_ACTION_DONE. For these three, any
 * other action returns false so that default handling goes on. Every other kind calls SearchView.o
 * and consumes every action.
 */
package com.dw.communication;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

public final class EditorActionHandler2 implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object owner;

    public EditorActionHandler2(Object owner, int kind) {
        this.kind = kind; this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0: {
                PeopleSearchDialog psd = (PeopleSearchDialog) owner;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    psd.search(false);
                    return true;
                }
                return false;
            }
            case 1: {
                SearchPanel sp = (SearchPanel) owner;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A search key press advances the panel by one step, not back to the first
                    // match.
                    sp.step(1);
                    return true;
                }
                return false;
            }
            case 2: {
                DeferredTask task = (DeferredTask) owner;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    task.run();
                    return true;
                }
                return false;
            }
            // No actionId check here: every action, including a key event with
            // IME_ACTION_UNSPECIFIED, is consumed.
            default: {
                ((SearchView) owner).o();
                return true;
            }
        }
    }
}
