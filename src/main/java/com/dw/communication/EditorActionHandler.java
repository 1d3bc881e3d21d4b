/*
 * Routes the keyboard's search action from a text field to the network view: action id 3
 * (EditorInfo.IME_ACTION_SEARCH) runs search(false) for kind 0 and searchCompanies for any other
 * kind.
 */
package com.dw.communication;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;

    public EditorActionHandler(ProfessionalNetworkView outer, int kind) {
        this.kind = kind;
        this.host = outer;
    }

    public final ProfessionalNetworkView host;

    @Override public final boolean onEditorAction(TextView v, int actionId, KeyEvent ev) {
        switch (kind) {
            case 0: {
            switch (actionId) {
                case 3: {
                host.search(false);
                return true;
                }
                default: {
                // Returning false leaves every other action to the platform's default handling.
                return false;
                }
            }
            }
            default: {
            switch (actionId) {
                case 3: {
                host.searchCompanies();
                return true;
                }
                default: {
                return false;
                }
            }
            }
        }
    }
}
