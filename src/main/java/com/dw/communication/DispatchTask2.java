/*
 * Packages one deferred action on a DialogPresenter as a Runnable. The constructor fixes the
 * presenter, a JSON item and an int kind, and run() switches on that kind. Kinds 2, 5 and 6 set
 * presenter fields and then call rebuildView(). Kinds 1, 3 and 7 pass on only the item's "id"
 * string. Any value outside 0 to 7, negatives included, starts an asynchronous load.
 */
package com.dw.communication;

import org.json.JSONObject;

/**
 * Runs one of several {@link DialogPresenter} actions for a JSON item, chosen by {@code kind}.
 */
public final class DispatchTask2 implements Runnable {
    /**
     * Only 0 to 7 have their own case; every other value falls to the default load branch in
     * run().
     */
    public final int kind;
    public final DialogPresenter owner;
    public final JSONObject payload;

    public DispatchTask2(DialogPresenter owner, JSONObject payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.openWorkItem(this.payload);
                return;
            case 1:
                DialogPresenter workDialog = this.owner;
                JSONObject favoriteWorks = this.payload;
                // org.json's optString returns an empty string, not null, when "id" is missing, so
                // openProjectTask always gets a non-null id; the empty second argument and the
                // false flag are fixed for this kind.
                workDialog.openProjectTask(favoriteWorks.optString("id"), "", false);
                return;
            case 2:
                JSONObject schedule = this.payload;
                DialogPresenter workDialog1 = this.owner;
                // Mode 7 goes with the schedule field, while case 5 pairs mode 4 with currentTask;
                // both fields are written before rebuildView() is called.
                workDialog1.schedule = schedule;
                workDialog1.mode = 7;
                workDialog1.rebuildView();
                return;
            case 3:
                DialogPresenter workDialog2 = this.owner;
                JSONObject favoriteWorks2 = this.payload;
                workDialog2.openOccurrence(favoriteWorks2.optString("id"));
                return;
            case 4:
                this.owner.selectProject(this.payload);
                return;
            case 5:
                JSONObject projectTodoItem = this.payload;
                DialogPresenter workDialog3 = this.owner;
                workDialog3.currentTask = projectTodoItem;
                workDialog3.mode = 4;
                workDialog3.rebuildView();
                return;
            case 6:
                JSONObject favoriteWorks3 = this.payload;
                DialogPresenter workDialog4 = this.owner;
                // Unlike case 5, mode is left unchanged here; only currentTask is replaced before
                // the rebuild.
                workDialog4.currentTask = favoriteWorks3;
                workDialog4.rebuildView();
                return;
            case 7:
                DialogPresenter workDialog5 = this.owner;
                JSONObject favoriteWorks4 = this.payload;
                workDialog5.openOccurrence(favoriteWorks4.optString("id"));
                return;
            default:
                String method = this.payload.optString("id");
                DialogPresenter workDialog6 = this.owner;
                // Both handlers share the presenter and the same id and differ only in their kind,
                // 7 and 8; loadAsync receives false as its first argument.
                workDialog6.loadAsync(false, new WorkRequestHandler(workDialog6, method, 7), new WorkRequestHandler(workDialog6, method, 8));
                return;
        }
    }
}
