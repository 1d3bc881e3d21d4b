// Stand-in for androidx.core.widget.NestedScrollView (androidx.core is not on this build's class
// path): a vertically scrolling view.
package androidx.core.widget;

import android.content.Context;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }
}
