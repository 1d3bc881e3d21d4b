// Stand-in for AppCompat's drop-down list view (obfuscated f.p0_2): a list that can hide its
// selection, with the pending hover task (s) that the files clear.
package f;

import android.content.Context;
import android.widget.ListView;

public class p0_2 extends ListView {
    public Runnable s;
    /** Whether the selection is hidden. */
    public boolean listSelectionHidden;

    public p0_2(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        listSelectionHidden = hidden;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
