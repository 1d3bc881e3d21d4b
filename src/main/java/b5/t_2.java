package b5;

import com.dw.communication.CompanyPeopleActivity;
import com.dw.communication.CompanyPeopleBridge;
import com.dw.communication.TaskRunnable2;

import org.json.JSONObject;

/**
 * Runs one company people request from the page on the activity's background executor and posts
 * the reply to the page on the main thread, which also frees the page for its next request.
 */
public final class t_2 implements Runnable {

    public final CompanyPeopleActivity activity;
    public final String action;
    public final JSONObject payload;
    public final String requestId;
    public final x0.f_2 replyProxy;
    public final int kind;

    public t_2(CompanyPeopleActivity activity, String action, JSONObject payload, String requestId, x0.f_2 replyProxy, int kind) {
        this.activity = activity;
        this.action = action;
        this.payload = payload;
        this.requestId = requestId;
        this.replyProxy = replyProxy;
        this.kind = kind;
    }

    @Override
    public void run() {
        JSONObject reply;
        try {
            reply = activity.bridge.sendCompanyPeopleRequest(action, payload, activity);
        } catch (Exception e) {
            // A session that changed meanwhile gets no reply; the page is gone with it.
            if (!activity.isSessionValid()) {
                return;
            }
            reply = CompanyPeopleBridge.failureJson(400, "The document or request could not be opened.");
        }
        activity.runOnUiThread(new TaskRunnable2(activity, requestId, replyProxy, reply, 0));
    }
}
