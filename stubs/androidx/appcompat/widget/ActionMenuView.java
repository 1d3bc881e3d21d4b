// Stand-in for androidx.appcompat.widget.ActionMenuView (AppCompat is not on this build's class
// path): a horizontal row of menu item views with the menu presenter (z) that the files read.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class ActionMenuView extends LinearLayout {
    public f.h_2 z;

    public ActionMenuView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
