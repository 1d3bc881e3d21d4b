// Stand-in for two library classes that share the obfuscated name h0.d_2: OkHttp's dispatcher (the
// calls running on the caller's thread in i, which g removes when they finish; this build carries no
// OkHttp engine) and emoji2's edit-text helper (i holds the emoji support of the edit text).
package h0;

import android.widget.EditText;

import java.util.ArrayDeque;

public final class d_2 {
    public final Object i;

    public d_2() {
        this.i = new ArrayDeque<Object>();
    }

    /** The emoji support of editText, with its text watcher. */
    public d_2(EditText editText) {
        j0.i_2 watcher = new j0.i_2(editText);
        editText.addTextChangedListener(watcher);
        this.i = new app.remote.r_2(watcher);
    }

    /** The call has finished. */
    public void g(Object call) {
        synchronized (this) {
            ((ArrayDeque) i).remove(call);
        }
    }
}
