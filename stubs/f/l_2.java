// Stand-in for AppCompat's edit text (obfuscated f.l_2; AppCompat is not to be had here): a plain
// EditText, whose emoji support MultiHandler (kind 23) wraps.
package f;

import android.content.Context;
import android.widget.EditText;

public class l_2 extends EditText {

    public l_2(Context context) {
        super(context);
    }
}
