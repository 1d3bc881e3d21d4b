// Stand-in for androidx.appcompat.widget.Toolbar (AppCompat is not on this build's class path): a
// horizontal bar view holding its action menu view (h) and the presenter of its expanded action
// view (R), the two members the files read.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class Toolbar extends LinearLayout {
    public ActionMenuView h;
    public f.c2_2 R;

    public Toolbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
