/*
 * Lets each form control write its value into one of DialogPresenter's drafts. Modes 0–2 write the
 * project draft, 3–6 the task draft, 7–8 the status draft, and 9 and up the recurring draft. Only
 * the due date (mode 6) and the recurring start (default) call rebuildView after writing. The
 * other modes change the draft without redrawing.
 */
package com.dw.communication;

import java.util.function.Consumer;

/**
 * Writes one draft field of the DialogPresenter, chosen by mode. obj must be a Boolean for modes 5, 14
 * and 15 and a String for every other mode, or the cast throws.
 */
public final class OwnerFieldSetter implements Consumer {
    public final DialogPresenter owner;
    public final int mode;

    public OwnerFieldSetter(DialogPresenter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        // Any mode above 15 falls to the default branch and writes startLocal, so an unknown mode
        // still sets that field.
        switch (this.mode) {
            case 0:
                ((DialogPresenter) this.owner).projectDraft.name = (String) obj;
                break;
            case 1:
                ((DialogPresenter) this.owner).projectDraft.objective = (String) obj;
                break;
            case 2:
                ((DialogPresenter) this.owner).projectDraft.status = (String) obj;
                break;
            case 3:
                ((DialogPresenter) this.owner).taskDraft.title = (String) obj;
                break;
            case 4:
                ((DialogPresenter) this.owner).taskDraft.assigneeId = (String) obj;
                break;
            case 5:
                ((DialogPresenter) this.owner).taskDraft.milestone = (Boolean) obj;
                break;
            case 6:
                DialogPresenter workDialog = (DialogPresenter) this.owner;
                workDialog.taskDraft.dueAt = (String) obj;
                // rebuildView runs right after dueAt is set. The other task fields do not trigger
                // it.
                workDialog.rebuildView();
                break;
            case 7:
                ((DialogPresenter) this.owner).statusDraft.status = (String) obj;
                break;
            case 8:
                ((DialogPresenter) this.owner).statusDraft.note = (String) obj;
                break;
            case 9:
                ((DialogPresenter) this.owner).recurringDraft.name = (String) obj;
                break;
            case 10:
                ((DialogPresenter) this.owner).recurringDraft.formId = (String) obj;
                break;
            case 11:
                ((DialogPresenter) this.owner).recurringDraft.frequency = (String) obj;
                break;
            case 12:
                ((DialogPresenter) this.owner).recurringDraft.timeZone = (String) obj;
                break;
            case 13:
                ((DialogPresenter) this.owner).recurringDraft.dueHours = (String) obj;
                break;
            case 14:
                ((DialogPresenter) this.owner).recurringDraft.enabled = (Boolean) obj;
                break;
            case 15:
                ((DialogPresenter) this.owner).recurringDraft.automaticReport = (Boolean) obj;
                break;
            default:
                DialogPresenter workDialog2 = (DialogPresenter) this.owner;
                workDialog2.recurringDraft.startLocal = (String) obj;
                // Writes startLocal, then rebuilds the view, just as mode 6 does for dueAt.
                workDialog2.rebuildView();
                break;
        }
    }
}
