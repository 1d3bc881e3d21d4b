/*
 * Guards form submission within a session that, once closed, stays closed. isSessionValid requires
 * the session to be open, the validator snapshot to match the one the session supplier now
 * returns, and canSubmit to report true. checkFormId adds a comparison of the stored form id with
 * the converted actual id, and submit requires that check before wrapping formId and answers in a
 * request. Any failed check or runtime exception calls invalidate. All state-touching methods
 * synchronize on the instance, so a check and an invalidate never interleave.
 */
package com.dw.communication;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FormSubmissionSession implements g2.b_2 {
    public boolean closed;
    public Object formId;
    public Object sessionSupplier;
    public Object canSubmit;
    public Object validator;
    public Object session;

    public FormSubmissionSession(boolean closed, String callCreationKey, String requestCreationKey,
                                 String remoteKey, String defaultIdentityKey,
                                 String callSubmissionKey) {
        this.closed = closed;
        // Locale.ROOT keeps the lowercasing independent of the device language, where a Turkish
        // locale would turn "I" into a dotless i.
        this.formId = AppPrefs.nonBlank(callCreationKey).toLowerCase(Locale.ROOT);
        this.sessionSupplier = AppPrefs.nonBlank(requestCreationKey);
        this.canSubmit = AppPrefs.nonBlank(remoteKey);
        this.validator = AppPrefs.nonBlank(defaultIdentityKey);
        this.session = AppPrefs.nonBlank(callSubmissionKey);
    }

    @Override public void a(d2.a_2 r) {
        a1.a_2 task = new a1.a_2(this, r, 15);
        ((f2.d_2) session).m.post(task);
    }

    /**
     * Validity is checked before the ids are compared. A mismatch or a conversion exception closes
     * the whole session, not just this call, so later calls fail even with the right id.
     */
    public synchronized boolean checkFormId(String actual) {
        if (!isSessionValid()) return false;
        try {
            if (((String) formId).equals(WorkValidation.toVpsFormId(actual))) return true;
        } catch (RuntimeException ignored) {
            // Any failure ends the session below.
        }
        invalidate();
        return false;
    }

    public synchronized void invalidate() {
        closed = true;
        ((RequestIdTracker) session).clear();
    }

    public synchronized JSONObject submit(String actualFormId, JSONArray answers) throws NoSuchAlgorithmException, JSONException {
        // The check runs under this instance's lock, and the lock is reentrant, so no invalidate
        // can slip in between the check and building the request.
        WorkValidation.require("This form session ended. Reopen Work.", checkFormId(actualFormId));
        return ((RequestIdTracker) session).withRequestId("submit", new JSONObject()
                .put("formId", (String) formId).put("answers", answers));
    }

    public synchronized boolean isSessionValid() {
        if (closed) return false;
        try {
            // A null canSubmit counts as not allowed and closes the session instead of throwing.
            if (((SyncSnapshot) validator).isSameAs((SyncSnapshot) ((ActivityFlagSupplier) sessionSupplier).get())
                    && canSubmit != null && ((BooleanSupplier) canSubmit).getAsBoolean()) {
                return true;
            }
        } catch (RuntimeException ignored) {
            // Any failure ends the session below.
        }
        invalidate();
        return false;
    }

    public void deliverResult(d2.a_2 r) {
        f2.i_2 h = (f2.i_2) ((f2.d_2) session).j.get((f2.a_2) sessionSupplier);
        if (h != null) h.l(r);
    }

    public FormSubmissionSession() {}
}
