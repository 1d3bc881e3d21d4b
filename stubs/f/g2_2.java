// Stand-in for AppCompat's toolbar wrapper (obfuscated f.g2_2): the toolbar it wraps (a) and the
// window callback (k) its home item is sent to.
package f;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;

public class g2_2 {
    public final Toolbar a;
    public Window.Callback k;

    public g2_2(Toolbar toolbar) {
        this.a = toolbar;
    }
}
