/*
 * Sends a group_publish request when the discoverable switch changes, passing the conversation id
 * and the new checked state. GroupDiscoverabilityConsumer receives the reply.
 */
package com.dw.communication;

import android.widget.CompoundButton;

import app.remote.BackendClient;

public final class PublishToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final String conversationId;
    public final BackendClient item;
    public final PeopleSearchDialog chat;

    public PublishToggleListener(PeopleSearchDialog peopleSearchDialog, String str, BackendClient backendClient) {
        this.chat = peopleSearchDialog;
        this.conversationId = str;
        this.item = backendClient;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean z) {
        PeopleSearchDialog peopleSearchDialog = this.chat;
        // Nothing is sent while ignoreCheckChanges or requestPending is set, or when the user is
        // not an admin.
        if (peopleSearchDialog.ignoreCheckChanges || peopleSearchDialog.requestPending || !peopleSearchDialog.isAdmin) {
            return;
        }
        // The array holds key and value pairs in order: conversationId with the id, then
        // discoverable with the boolean.
        Object[] objArr = new Object[4];
        objArr[0] = "conversationId";
        Boolean valueOf = Boolean.valueOf(z);
        objArr[1] = this.conversationId;
        objArr[2] = "discoverable";
        objArr[3] = valueOf;
        peopleSearchDialog.request("group_publish", PeopleSearchDialog.jsonOf(objArr), new GroupDiscoverabilityConsumer(peopleSearchDialog, this.item, z));
    }
}
