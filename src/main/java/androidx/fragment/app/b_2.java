package androidx.fragment.app;

import android.content.DialogInterface;

import com.dw.communication.InAppUpdateController;
import com.dw.communication.UpdatePrompter;

/**
 * Handles a cancelled (backed-out) dialog by kind: 1 ends the update prompter's dialog, 2 runs the
 * close action, 3 ends the in-app update dialog without re-offering it.
 */
public final class b_2 implements DialogInterface.OnCancelListener {
    public final Object owner;
    public final int kind;

    public b_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 1:
                ((UpdatePrompter) owner).dismissDialog(true);
                return;
            case 2:
                ((Runnable) owner).run();
                return;
            default:
                ((InAppUpdateController) owner).dismissDialog(false);
                return;
        }
    }
}
