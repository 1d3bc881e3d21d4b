/*
 * A tap on the overlay opens MainActivity with the conversation id, then removes the overlay and
 * stops the service for the start id it was given.
 */
package com.dw.communication;

import android.content.Intent;
import android.view.View;

public final class OpenConversationClickListener implements View.OnClickListener {
    public final String conversationId;
    public final int startId;
    public final EscalationOverlayService service;

    public OpenConversationClickListener(EscalationOverlayService escalationOverlayService, String str, int i) {
        this.service = escalationOverlayService;
        this.conversationId = str;
        this.startId = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EscalationOverlayService escalationOverlayService = this.service;
        // A null id is sent as an empty string, so the extra is always present.
        escalationOverlayService.startActivity(new Intent(escalationOverlayService, (Class<?>) MainActivity.class).putExtra("conversationId", this.conversationId == null ? "" : this.conversationId).addFlags(872415232));
        escalationOverlayService.removeOverlay();
        // Per the Service contract, stopSelf(startId) stops the service only if this is its most
        // recent start request.
        escalationOverlayService.stopSelf(this.startId);
    }
}
