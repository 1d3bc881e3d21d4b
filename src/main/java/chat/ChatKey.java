package chat;

import java.util.function.BooleanSupplier;

import com.dw.communication.ActivityFlagSupplier;
import com.dw.communication.FormSubmissionSession;
import com.dw.communication.MainActivity;
import com.dw.communication.RequestIdTracker;
import com.dw.communication.WorkValidation;

/**
 * Ties a form dialog to the screen it was opened from. formSession holds the VPS form id, the
 * composer state as it was when the key was made, and the caller's check that its screen is still
 * current; once any of them no longer holds, the session closes and the form's answers are
 * dropped. Each key stamps its own request ids, so a retried submit keeps its id.
 */
public final class ChatKey {
    public final MainActivity activity;
    public final FormSubmissionSession formSession;

    public ChatKey(MainActivity activity, String formId, BooleanSupplier stillCurrent, boolean flag) {
        this.activity = activity;
        FormSubmissionSession session = new FormSubmissionSession();
        // An empty id stays empty and so never matches a form.
        session.formId = formId.isEmpty() ? formId : WorkValidation.toVpsFormId(formId);
        session.sessionSupplier = new ActivityFlagSupplier(this, flag);
        session.validator = MainActivity.createComposerState(activity, flag);
        session.canSubmit = stillCurrent;
        session.session = new RequestIdTracker(0);
        this.formSession = session;
    }
}
