// Stand-in for emoji2's edit-text watcher (obfuscated j0.i_2; emoji2 is not to be had here): the edit
// text (h), the init callback it waits on (i, none here) and whether emoji are on (j). No emoji font
// is loaded in this build, so there is no text to replace with emoji spans.
package j0;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class i_2 implements TextWatcher {
    public final EditText h;
    public h_2 i;
    public boolean j = true;

    public i_2(EditText editText) {
        this.h = editText;
    }

    /** Processes the text of editText for the emoji load state; with no emoji font there is nothing to process. */
    public static void a(EditText editText, int loadState) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
    }
}
