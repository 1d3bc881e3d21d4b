/*
 * Reacts to one activity's resume, stop and destroy events for an owner object, with kind choosing
 * which owner type's handling runs. Each handled event is compared by reference against the stored
 * activity, so events from any other activity are ignored. The created, started, paused and
 * save-state callbacks do nothing. Stop and resume work as a pair for kinds 5 and default: stop
 * sets a paused or stopped flag, and only a later resume of the same activity that sees that flag
 * restores the owner. Destroy dismisses or releases the owner's UI for every kind.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

// Shared lifecycle callback; kind selects which owner type this instance serves.
public final class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * 0 ActionRequestDialog, 1 ApprovalDialog, 2 AuditActionDialog, 3 CatchUpDialog, 4 ConversationPanel,
     * 5 SpaceView, 6 DialogPresenter, 7 TranscribeDialog, any other value FormController. The
     * owner must be that type, or the cast throws ClassCastException when a callback fires.
     */
    public final int kind;
    /**
     * Cast on each event to the type that kind selects; the constructor does not check that the
     * two match.
     */
    public final Object owner;
    /**
     * The only activity whose events act on the owner. For kinds 0, 4, 5, 6 and the default, some
     * callback casts it to MainActivity, so any other activity type throws ClassCastException when
     * that callback fires.
     */
    public final Activity activity;

    public ActivityLifecycleHandler(int kind, Activity activity, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.activity = activity;
    }

    private void hookA(Activity activity, Bundle bundle) {}
    private void hookB(Activity activity, Bundle bundle) {}
    private void hookC(Activity activity, Bundle bundle) {}
    private void hookD(Activity activity, Bundle bundle) {}
    private void hookE(Activity activity) {}
    private void hookF(Activity activity) {}
    private void hookG(Activity activity) {}
    private void hookH(Activity activity) {}
    private void hookI(Activity activity) {}
    private void hookJ(Activity activity) {}
    private void hookK(Activity activity) {}
    private void hookL(Activity activity) {}
    private void hookM(Activity activity) {}
    private void hookN(Activity activity) {}
    private void hookO(Activity activity) {}
    private void hookP(Activity activity) {}
    private void hookQ(Activity activity) {}

    private void hookV(Activity activity, Bundle bundle) {}
    private void hookW(Activity activity, Bundle bundle) {}
    private void hookX(Activity activity, Bundle bundle) {}
    private void hookY(Activity activity, Bundle bundle) {}
    private void hookZ(Activity activity, Bundle bundle) {}
    private void hookAa(Activity activity, Bundle bundle) {}
    private void hookBb(Activity activity, Bundle bundle) {}
    private void hookCc(Activity activity, Bundle bundle) {}
    private void hookDd(Activity activity, Bundle bundle) {}
    private void hookEe(Activity activity, Bundle bundle) {}
    private void hookFf(Activity activity, Bundle bundle) {}
    private void hookGg(Activity activity, Bundle bundle) {}
    private void hookHh(Activity activity, Bundle bundle) {}
    private void hookIi(Activity activity, Bundle bundle) {}
    private void hookJj(Activity activity) {}
    private void hookKk(Activity activity) {}
    private void hookLl(Activity activity) {}
    private void hookMm(Activity activity) {}
    private void hookNn(Activity activity) {}
    private void hookOo(Activity activity) {}
    private void hookPp(Activity activity) {}
    private void hookQq(Activity activity) {}
    private void hookRr(Activity activity) {}
    private void hookSs(Activity activity) {}
    private void hookTt(Activity activity) {}
    private void hookUu(Activity activity) {}

    @Override public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override public void onActivityStarted(Activity activity) {
    }

    /**
     * Only kinds 1, 2, 5, 6, 7 and the default act on resume; kinds 0, 3 and 4 return at once.
     */
    @Override public void onActivityResumed(Activity activity) {
        switch (kind) {
            case 0:
                return;
            case 1:
                if (activity == this.activity) ((ApprovalDialog) owner).resume();
                return;
            case 2:
                if (activity == this.activity) ((AuditActionDialog) owner).resume();
                return;
            case 3:
            case 4:
                return;
            case 5: {
                SpaceView banner = (SpaceView) owner;
                // Restores the view only if a stop paused it and it is still alive, so a resume
                // with no stop before it, such as the first resume, changes nothing.
                if (activity == (MainActivity) this.activity && banner.paused && banner.isAlive()) {
                    banner.paused = false;
                    banner.root.setVisibility(View.VISIBLE);
                    // Reloads only when no load is running and the view is not dirty; otherwise it
                    // just becomes visible with its current content.
                    if (!banner.loading && !banner.dirty) banner.reload();
                }
                return;
            }
            case 6:
                if (activity == (MainActivity) this.activity) ((DialogPresenter) owner).rebuildView();
                return;
            case 7:
                if (activity == this.activity) ((TranscribeDialog) owner).refreshBusyState();
                return;
            default: {
                // Acts only if the stop branch marked the form stopped and it is not detached.
                // Clearing stopped before load(true) means a second resume with no stop in between
                // does not reload again.
                if (activity == (MainActivity) this.activity && ((FormController) owner).stopped
                        && !((FormController) owner).detached) {
                    ((FormController) owner).stopped = false;
                    ((FormController) owner).load(true);
                }
                return;
            }
        }
    }

    @Override public void onActivityPaused(Activity activity) {
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Kinds 0, 1, 2 and 6 ignore stop.
     */
    @Override public void onActivityStopped(Activity activity) {
        switch (kind) {
            case 0:
            case 1:
            case 2:
                return;
            case 3:
                // This dialog is dismissed on stop as well as on destroy.
                if (activity == this.activity) ((CatchUpDialog) owner).dialog.dismiss();
                return;
            case 4:
                if (activity == (MainActivity) this.activity) ((ConversationPanel) owner).mainDialog.dismiss();
                return;
            case 5:
                if (activity == (MainActivity) this.activity) {
                    SpaceView banner = (SpaceView) owner;
                    banner.paused = true;
                    // INVISIBLE hides the view but keeps its layout space, so the layout does not
                    // shift while paused.
                    banner.root.setVisibility(View.INVISIBLE);
                }
                return;
            case 7:
                if (activity == this.activity) ((TranscribeDialog) owner).dialog.dismiss();
                return;
            case 6:
                return;
            default:
                // Tears the form down to an empty state and marks it stopped, so the next resume
                // reloads it from scratch. loadGeneration goes up by one, for example from 3 to 4,
                // and the loading flag, items, list views and status text are reset.
                if (activity == (MainActivity) this.activity) {
                    FormController form = (FormController) owner;
                    form.stopped = true;
                    form.loadGeneration++;
                    form.loading = false;
                    form.items.clear();
                    form.listContainer.removeAllViews();
                    form.statusText.setText("");
                }
                return;
        }
    }

    /**
     * Unlike stop and resume, every kind acts here, either dismissing a dialog or releasing the
     * owner.
     */
    @Override public void onActivityDestroyed(Activity activity) {
        switch (kind) {
            case 0:
                if (activity == (MainActivity) this.activity) ((ActionRequestDialog) owner).dialog.dismiss();
                return;
            case 1:
                if (activity == this.activity) ((ApprovalDialog) owner).release();
                return;
            case 2:
                if (activity == this.activity) ((AuditActionDialog) owner).dialog.dismiss();
                return;
            case 3:
                if (activity == this.activity) ((CatchUpDialog) owner).dialog.dismiss();
                return;
            case 4:
                if (activity == (MainActivity) this.activity) ((ConversationPanel) owner).mainDialog.dismiss();
                return;
            case 5:
                if (activity == (MainActivity) this.activity) {
                    SpaceView banner = (SpaceView) owner;
                    // The dialog is dismissed before destroy() is called.
                    banner.dialog.dismiss();
                    banner.destroy();
                }
                return;
            case 6:
                if (activity == (MainActivity) this.activity) {
                    DialogPresenter presenter = (DialogPresenter) owner;
                    presenter.dialog.dismiss();
                    // Runs after the dialog is dismissed, the same order as kind 5.
                    presenter.destroy();
                }
                return;
            case 7:
                if (activity == this.activity) ((TranscribeDialog) owner).dialog.dismiss();
                return;
            default:
                if (activity == (MainActivity) this.activity) ((FormController) owner).release();
                return;
        }
    }
}
