package androidx.fragment.app;

import android.content.DialogInterface;

import com.dw.communication.ActionRequestDialog;
import com.dw.communication.ApprovalDialog;
import com.dw.communication.DialogAutoDismisser;
import com.dw.communication.DialogPresenter;
import com.dw.communication.FormsPinView;
import com.dw.communication.PeopleSearchDialog;
import com.dw.communication.PrivateApprovalsDialog;

/**
 * Tears down the owner of a dismissed dialog, chosen by kind: 1 action requests, 2 approvals, 3
 * the forms drawer, 4 private approvals, 5 people search, 6 the dialog presenter, 8 a dialog bound
 * to the activity's lifecycle.
 */
public final class c implements DialogInterface.OnDismissListener {
    public final Object owner;
    public final int kind;

    public c(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 1: {
                // Pending work is stopped and the lifecycle hook removed; a child dialog goes too.
                ActionRequestDialog requests = (ActionRequestDialog) owner;
                requests.state.close();
                requests.worker.shutdownNow();
                requests.activity.getApplication().unregisterActivityLifecycleCallbacks(requests.globals);
                if (requests.childDialog != null) {
                    requests.childDialog.dismiss();
                }
                return;
            }
            case 2:
                ((ApprovalDialog) owner).release();
                return;
            case 3:
                // The drawer's list is gone with it; a later load draws nothing until the drawer is
                // built again.
                ((FormsPinView) owner).formsList = null;
                return;
            case 4: {
                PrivateApprovalsDialog approvals = (PrivateApprovalsDialog) owner;
                approvals.detached = true;
                approvals.executor.shutdownNow();
                approvals.mainHandler.removeCallbacksAndMessages(null);
                return;
            }
            case 5:
                ((PeopleSearchDialog) owner).close();
                return;
            case 6:
                ((DialogPresenter) owner).destroy();
                return;
            default:
                ((DialogAutoDismisser) owner).dismiss();
                return;
        }
    }
}
