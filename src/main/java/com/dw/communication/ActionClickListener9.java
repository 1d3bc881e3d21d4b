/*
 * Click handler with four untyped slots whose behaviour is chosen by mode. Mode 0 confirms an
 * approver selection in an ApprovalDialog. Mode 1 sends a scheduled message from a
 * ConversationPanel. Any other mode removes an attachment id from a list and its row from a
 * layout. Each branch casts owner, state, input and container to its own types, so the arguments
 * must fit the mode they are built with.
 */
package com.dw.communication;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ActionClickListener9 implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object state;
    public final Object input;
    public final Object container;

    public ActionClickListener9(Object owner, Object state, Object input, Object container, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.state = state;
        this.input = input;
        this.container = container;
    }

    /**
     * Always builds the removal variant: mode is fixed to 2, the removed row goes into owner and
     * its parent layout into container.
     */
    public ActionClickListener9(List list, String gateId, LinearLayout linearLayout, LinearLayout removed) {
        this.mode = 2;
        this.state = list;
        this.input = gateId;
        this.container = linearLayout;
        this.owner = removed;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ApprovalDialog dialog = (ApprovalDialog) this.owner;
                boolean[] checks = (boolean[]) this.state;
                ArrayList selected = ((FilterCriteria) this.input).selectedIds;
                ArrayList options = (ArrayList) this.container;
                // Taps are dropped while the dialog can't show or its session is active.
                if (!dialog.canShow() || dialog.session.isActive()) return;
                int count = 0;
                for (boolean value : checks) if (value) count++;
                // Example: three ticked boxes give count 3 and pass. None, or eleven, leaves the
                // dialog open and only changes its title.
                if (count < 1 || count > 10) {
                    dialog.dialog.setTitle(ApprovalDialog.localize(dialog.translator, "Choose 1 to 10 approvers"));
                    return;
                }
                selected.clear();
                // Option i is read as the JSON object for checkbox i, so checks and options must
                // line up by index. An option without an id adds an empty string.
                for (int i = 0; i < checks.length; i++) if (checks[i]) selected.add(((JSONObject) options.get(i)).optString("id"));
                dialog.dialog.dismiss();
                dialog.render();
                return;
            }
            case 1: {
                ConversationPanel panel = (ConversationPanel) this.owner;
                ScheduledMessage message = (ScheduledMessage) this.state;
                EditText input2 = (EditText) this.input;
                ZonedDateTime[] zoned = (ZonedDateTime[]) this.container;
                if (!panel.isActive() || panel.requestLock.isRunning()) return;
                try {
                    // The request is built only once and kept on the panel, so a retry after a
                    // failure resends the same id and body. The time comes from the array's first
                    // element as it stands at click time.
                    if (panel.pendingRequest == null) {
                        panel.pendingRequest = JsonUtils.buildScheduledRequest(panel.threadId, message, input2.getText().toString(), zoned[0].toInstant(), Instant.now(), panel.title);
                    }
                    Payload pending = panel.pendingRequest;
                    panel.sendRequest(pending.id, new JSONObject(pending.body), new ReplyResponseHandler(panel, 1));
                } catch (Exception e) {
                    panel.showError(e.getMessage());
                }
                return;
            }
            default: {
                List attachments = (List) this.state;
                String attachmentId = (String) this.input;
                LinearLayout attachmentContainer = (LinearLayout) this.container;
                LinearLayout attachmentView = (LinearLayout) this.owner;
                attachments.remove(attachmentId);
                attachmentContainer.removeView(attachmentView);
                return;
            }
        }
    }
}
