/*
 * Sends onTextChanged to one of eleven actions chosen by kind, while the other two TextWatcher
 * callbacks do nothing. Target is cast on every change, so it must match its kind. The second
 * constructor fixes kind 7 and stores the list as target, ignoring the activity.
 */
package com.dw.communication;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;

/** TextWatcher adapters: {@code kind} selects the field-update action. */
public final class TextChangeWatcher implements TextWatcher {
    public final int kind;
    public final Object target;
    public TextChangeWatcher(Object owner, int kind) { this.kind=kind;target=owner; }
    public TextChangeWatcher(MainActivity a, ArrayList c) { kind=7;target=c; }
    @Override
    public final void beforeTextChanged(CharSequence c, int s, int n, int a){}
    @Override
    public final void onTextChanged(CharSequence c, int s, int n, int a){switch (kind) {
        case 0: ((ActionRequestDialog)target).draft.tertiary = c.toString();break;
        // The view is hidden while the text is empty and shown as soon as any character is
        // present.
        case 1: ((TextView)target).setVisibility(c.length() == 0 ? View.GONE : View.VISIBLE);break;
        case 2:
            // A null sequence becomes an empty query before the company list is redrawn.
            CompanyChooserActivity chooser = (CompanyChooserActivity)target; String query = (c == null) ? "" : c.toString();
            chooser.searchQuery = query; chooser.renderCompanyList();
            break;
        case 3:
            ((ChoiceListLayout)target).postAction.run();
            break;
        case 4:
            ((QuestionView)target).consentBox.setChecked(false);
            break;
        case 5:
            ((SpaceView)target).dirty = true;
            break;
        case 6:
            SearchPanel views = (SearchPanel)target;
            // Every change runs a search with both flags set to true.
            views.search(true, true);
            break;
        case 7:
            MainActivity.applyConditionalVisibility((ArrayList) target);
            break;
        case 8:
            // Any edit away from the session's text ends an active session.
            ChatPanel correction = (ChatPanel) target;
            // contentEquals compares characters, so an edit that restores exactly the session's
            // text keeps the session open.
            if (correction.active && !correction.baseText.contentEquals(c)) {
                correction.close();
            }
            break;
        case 9:
            // Rendering is skipped once the controller is detached.
            FormController phrase = (FormController)target; if (!phrase.detached) phrase.render();
            break;
        default:
            SearchView searchView = (SearchView) target;
            boolean empty = TextUtils.isEmpty(searchView.f0 = searchView.w.getText());
            searchView.t(!empty);
            // D stays GONE unless e0 is true, U is false and the text is empty; in that case D
            // becomes VISIBLE and B is hidden.
            int visibility = View.GONE;
            if (searchView.e0 && !searchView.U && empty) {
                searchView.B.setVisibility(View.GONE);
                visibility = View.VISIBLE;
            }
            searchView.D.setVisibility(visibility);
            searchView.p();
            searchView.s();
            c.toString();
    }}
    @Override
    public final void afterTextChanged(Editable e){}
}
