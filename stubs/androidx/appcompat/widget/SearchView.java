// Stand-in for androidx.appcompat.widget.SearchView (AppCompat is not on this build's class path):
// a working search bar built in code, a query field (w) with a submit button (B) and a voice
// button (D), with the members that the files' text watcher, editor-action and suggestion
// listeners call.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class SearchView extends LinearLayout {
    /** The query field. */
    public final AutoCompleteTextView w;
    /** The submit button. */
    public final ImageView B;
    /** The voice search button. */
    public final ImageView D;
    private final ImageView clearButton;
    private final LinearLayout submitArea;
    /** The query text as last seen by the text watcher. */
    public CharSequence f0;
    /** Whether voice search is offered. */
    public boolean e0;
    /** Whether the view is collapsed to its icon. */
    public boolean U;

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        w = new AutoCompleteTextView(context);
        w.setSingleLine(true);
        addView(w, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setOnClickListener(v -> w.setText(""));
        addView(clearButton);
        submitArea = new LinearLayout(context);
        B = new ImageView(context);
        B.setImageResource(android.R.drawable.ic_menu_send);
        B.setOnClickListener(v -> o());
        submitArea.addView(B);
        D = new ImageView(context);
        D.setImageResource(android.R.drawable.ic_btn_speak_now);
        submitArea.addView(D);
        addView(submitArea);
        f0 = "";
        t(false);
        p();
        s();
    }

    /** Shows the submit button while there is text to submit. */
    public void t(boolean hasText) {
        B.setVisibility(hasText && !U ? View.VISIBLE : View.GONE);
    }

    /** Shows the clear button while the field holds text. */
    public void p() {
        clearButton.setVisibility(w.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows the submit area while either of its buttons is shown. */
    public void s() {
        boolean shown = B.getVisibility() == View.VISIBLE || D.getVisibility() == View.VISIBLE;
        submitArea.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Submits the query: a non-blank query closes the suggestions and the keyboard. */
    public void o() {
        if (w.getText().toString().trim().isEmpty()) {
            return;
        }
        w.dismissDropDown();
        w.clearFocus();
        InputMethodManager input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (input != null) {
            input.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** A suggestion was selected: the query field shows it. */
    public void m(int position) {
        ListAdapter adapter = w.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        Object item = adapter.getItem(position);
        if (item != null) {
            w.setText(item.toString());
            w.setSelection(w.getText().length());
        }
    }

    /** A suggestion was clicked: the query field takes it and it is submitted. */
    public void l(int position) {
        m(position);
        o();
    }
}
