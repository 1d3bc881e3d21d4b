/*
 * Click handler for a PeopleSearchDialog: mode 0 reruns the search with false, and any other mode
 * starts creating an invite. Nothing happens while a request is pending or when the user is not an
 * admin. If an invite is already set it is created directly; otherwise a picker offers 1, 7 or 28
 * days, and the choice goes to OptionDialogClickListener with mode 3.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;

import app.remote.BackendClient;

public final class InviteExpiryClickListener implements View.OnClickListener {
    public final int mode;
    public final PeopleSearchDialog owner;

    public InviteExpiryClickListener(PeopleSearchDialog peopleSearchDialog, int i) {
        this.mode = i;
        this.owner = peopleSearchDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.owner.search(false);
                break;
            default:
                PeopleSearchDialog peopleSearchDialog = this.owner;
                BackendClient backendClient = peopleSearchDialog.host;
                if (!peopleSearchDialog.requestPending && peopleSearchDialog.isAdmin) {
                    if (peopleSearchDialog.invite != null) {
                        peopleSearchDialog.createInvite();
                    } else {
                        // Labels are localized through backendClient.tertiary cast to
                        // MainActivity, so that field must hold the activity; the shown dialog is
                        // kept in alertDialog.
                        peopleSearchDialog.alertDialog = new AlertDialog.Builder(peopleSearchDialog.activity).setTitle(((MainActivity) backendClient.tertiary).localize("Invitation expires after")).setItems(new String[]{((MainActivity) backendClient.tertiary).localize("1 day"), ((MainActivity) backendClient.tertiary).localize("7 days"), ((MainActivity) backendClient.tertiary).localize("28 days")}, new OptionDialogClickListener(peopleSearchDialog, 3)).setNegativeButton(((MainActivity) backendClient.tertiary).localize("Cancel"), null).show();
                    }
                }
                break;
        }
    }
}
