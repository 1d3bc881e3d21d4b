package androidx.lifecycle;

import android.app.AlertDialog;
import android.content.Intent;

import com.dw.communication.ActionRequestDialog;
import com.dw.communication.CatchUpDialog;
import com.dw.communication.ContactRecord;
import com.dw.communication.MainActivity;
import com.dw.communication.PeopleSearchDialog;
import com.dw.communication.ProfessionalNetworkActivity;
import com.dw.communication.ReopenCloseClickListener;

import java.util.ArrayList;

import org.json.JSONObject;

import app.remote.BackendClient;

/**
 * A deferred action, chosen by kind: 1 asks before closing or reopening an action request, 2 shows a loaded page
 * of action requests, 4 approves or declines a join or contact request, and the three-argument form opens
 * the expertise search of the people screen.
 */
public final class f0_2 implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object item;
    public final boolean flag;

    public f0_2(Object owner, Object item, boolean flag, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.flag = flag;
    }

    public f0_2(PeopleSearchDialog owner, BackendClient host, boolean embeddedMode) {
        this(owner, host, embeddedMode, 0);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // flag tells whether the request is closed now; once confirmed, ReopenCloseClickListener sends the opposite revision.
                ActionRequestDialog requests = (ActionRequestDialog) owner;
                String label = requests.translate(flag ? "Reopen request" : "Close request");
                requests.childDialog = new AlertDialog.Builder(requests.activity).setTitle(label + "?")
                        .setPositiveButton(label, new ReopenCloseClickListener(requests, (JSONObject) item, flag))
                        .setNegativeButton(requests.translate("Cancel"), null).show();
                return;
            }
            case 2: {
                CatchUpDialog dialog = (CatchUpDialog) owner;
                if (!dialog.canContinue()) return;
                dialog.requested = false;
                dialog.refreshButton.setEnabled(true);
                dialog.showRequests((ArrayList) item, flag);
                return;
            }
            case 4: {
                PeopleSearchDialog dialog = (PeopleSearchDialog) owner;
                ContactRecord request = (ContactRecord) item;
                // A contact request (the people screen's Requests, no group) is decided by its contactId.
                if (request.kind == com.dw.communication.ListTab.CONTACTS) {
                    dialog.request("contact_request_decide", PeopleSearchDialog.jsonOf("contactId", request.targetId, "approve", flag),
                            new com.dw.communication.DiscoveryResponseHandler(dialog, 2));
                    return;
                }
                JSONObject payload = PeopleSearchDialog.jsonOf("conversationId", dialog.conversationId,
                        "requestId", request.targetId, "approve", flag);
                dialog.request("group_request_decide", payload, new com.dw.communication.DiscoveryResponseHandler(dialog, 2));
                return;
            }
            default: {
                // Opens the professional directory in search mode; a dialog closes first, the
                // embedded screen stays.
                PeopleSearchDialog dialog = (PeopleSearchDialog) owner;
                MainActivity activity = (MainActivity) ((BackendClient) item).tertiary;
                if (!flag) dialog.dismiss();
                activity.startActivity(new Intent(activity, ProfessionalNetworkActivity.class)
                        .putExtra("professional_mode", "search"));
                return;
            }
        }
    }
}
