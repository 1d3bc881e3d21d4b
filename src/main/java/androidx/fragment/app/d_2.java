package androidx.fragment.app;

import android.content.DialogInterface;

/**
 * A dialog host that hands its dialog's dismissal to the listener l.
 */
public class d_2 {
    public DialogInterface.OnDismissListener l;
}
