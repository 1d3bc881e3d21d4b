/*
 * Shared checkbox/switch handler that routes a checked-state change to one of several screens by
 * type, either writing the state into that screen or triggering work there.
 */
package com.dw.communication;

import android.widget.CompoundButton;

import java.util.function.Consumer;

/**
 * target must fit type: 0 ActionRequestDialog, 1 SessionState, 2 PeopleSearchDialog, 3 ProfessionalNetworkView, any
 * other a Consumer of the Boolean. A mismatch throws ClassCastException.
 */
public final class CheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final Object target;

    public CheckedChangeListener2(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.type) {
            case 0:
                ActionRequestDialog chatScreen = (ActionRequestDialog) this.target;
                chatScreen.assignedOnly = z;
                // The refresh runs after the flag is set, so the content is rebuilt with the new
                // assignedOnly value.
                chatScreen.refreshContent();
                return;
            case 1:
                ((SessionState) this.target).active = z;
                return;
            case 2:
                PeopleSearchDialog peopleSearchDialog = (PeopleSearchDialog) this.target;
                // This case ignores the checked value and reruns the search. Nothing happens while
                // ignoreCheckChanges is set or the dialog is no longer alive.
                if (!peopleSearchDialog.ignoreCheckChanges && peopleSearchDialog.isAlive()) {
                    peopleSearchDialog.search(false);
                    return;
                }
                return;
            case 3:
                ProfileDraft profileDraft = ((ProfessionalNetworkView) this.target).draft;
                // With no draft loaded, the change is dropped rather than stored anywhere.
                if (profileDraft != null) {
                    profileDraft.directoryOptIn = z;
                    return;
                }
                return;
            // The boolean is autoboxed to Boolean before the Consumer receives it.
            default:
                ((Consumer) this.target).accept(z);
                return;
        }
    }
}
