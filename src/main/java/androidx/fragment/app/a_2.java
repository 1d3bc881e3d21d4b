package androidx.fragment.app;

import com.dw.communication.ActionUtils;
import com.dw.communication.AuditActionDialog;
import com.dw.communication.JsonCallback4;
import com.dw.communication.AuditActionDialog.Mode;
import com.dw.communication.ModeOption;
import com.dw.communication.SignatureMark;
import com.dw.communication.TaskHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.ConfirmedDismisser;
import replies.ModelType;
import replies.ReplyEngine;
import replies.ReplyOptions;
import replies.ReplyRequest;

/**
 * One value holder for several results, told apart by kind.
 * <ul>
 * <li>3: a service call's outcome: c ok, d the body, e the error message, b the status code.</li>
 * <li>0: a translation check: d the checked text, c usable, b the score, e the issues.</li>
 * <li>1: the local voice download progress: c active, d the current voice, b the percent, e the
 * queued voice ids.</li>
 * <li>2: the handler of an audit action write: d the dialog, e the request or action id, b the
 * expected version, c whether it was a create.</li>
 * <li>8: a smart reply result event: c the thick (dynamite) model flag, d the event details, e the
 * result code, b the event type.</li>
 * </ul>
 */
public final class a_2 implements JsonCallback4, ReplyRequest {
    public final int a;
    public final int b;
    public final boolean c;
    public final Object d;
    public final Object e;

    public a_2(boolean c, Object d, Object e, int b, int kind) {
        this.a = kind;
        this.c = c;
        this.d = d;
        this.e = e;
        this.b = b;
    }

    public a_2(String text, boolean usable, int score, ArrayList<ModeOption> issues) {
        this(usable, text, issues, score, 0);
    }

    public a_2(boolean active, String current, int percent, LinkedHashSet<String> ids) {
        this(active, current, ids, percent, 1);
    }

    public a_2(AuditActionDialog dialog, String id, int version, boolean create) {
        this(create, dialog, id, version, 2);
    }

    /** Kind 0: whether the check raised the issue with this code. */
    public final boolean d(String code) {
        for (ModeOption issue : (ArrayList<ModeOption>) e) {
            if (issue.name.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** Kind 0: whether the check raised any issue, so the text needs review. */
    public final boolean e() {
        return !((ArrayList<ModeOption>) e).isEmpty();
    }

    /** Kind 0: the codes of the issues raised, in the order found, joined by commas. */
    public final String f() {
        StringBuilder reasons = new StringBuilder();
        for (ModeOption issue : (ArrayList<ModeOption>) e) {
            if (reasons.length() > 0) {
                reasons.append(", ");
            }
            reasons.append(issue.name);
        }
        return reasons.toString();
    }

    /**
     * Kind 2: the written action must be valid for the form, be the one that was sent (a create is
     * matched by its request id, other writes by the action id) and carry the expected version;
     * it is then shown in the detail view. A mismatch throws, and the dialog shows the error.
     */
    @Override
    public final void accept(JSONObject response) throws JSONException {
        AuditActionDialog dialog = (AuditActionDialog) d;
        JSONObject action = ActionUtils.validateAction(dialog.formId, response.getJSONObject("action"));
        String written = c ? response.getString("requestId") : action.getString("id");
        if (!((String) e).equals(written) || action.getInt("version") != b) {
            throw new IllegalArgumentException("The action changed. Refresh it.");
        }
        dialog.action = action;
        dialog.mode = Mode.DETAIL;
        dialog.render();
    }

    /** Kind 8: builds the smart reply event from the prepared details, as SmartReplyTask does. */
    @Override
    public final SignatureMark create() {
        ConfirmedDismisser confirmed = new ConfirmedDismisser();
        confirmed.modelType = c ? ModelType.TYPE_THICK : ModelType.TYPE_THIN;
        shared.ProcessorConfig config = new shared.ProcessorConfig(b, false);
        config.processor = new ReplyOptions((TaskHelper) d);
        confirmed.engine = new ReplyEngine(config);
        return new SignatureMark(confirmed);
    }
}
