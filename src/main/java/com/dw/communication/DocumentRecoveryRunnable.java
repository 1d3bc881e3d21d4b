/*
 * Delivers a JSON document to DocumentRecoveryActivity by calling showDocument with it. kind
 * selects the variant, and only kind 1 differs, showing "Verified copy saved" first. Every other
 * value, including any outside 0 to 8, takes the same single showDocument call.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class DocumentRecoveryRunnable implements Runnable {

    public final int kind;

    public final DocumentRecoveryActivity activity;

    /**
     * Held by reference and passed unchanged to showDocument.
     */
    public final JSONObject document;

    public DocumentRecoveryRunnable(DocumentRecoveryActivity documentRecoveryActivity, JSONObject jSONObject, int kind) {
        this.kind = kind;
        this.activity = documentRecoveryActivity;
        this.document = jSONObject;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        JSONObject jSONObject = this.document;
        DocumentRecoveryActivity documentRecoveryActivity = this.activity;
        switch (kind) {
            case 0: {
                int mode = DocumentRecoveryActivity.REQUEST_NONE;
                documentRecoveryActivity.showDocument(jSONObject);
                break;
            }
            case 1: {
                int mode = DocumentRecoveryActivity.REQUEST_NONE;
                // Kind 1 is the only case that calls showMessage, and it does so before the
                // document is shown.
                documentRecoveryActivity.showMessage("Verified copy saved");
                documentRecoveryActivity.showDocument(jSONObject);
                break;
            }
            case 2: {
                int mode = DocumentRecoveryActivity.REQUEST_NONE;
                documentRecoveryActivity.showDocument(jSONObject);
                break;
            }
            case 3: {
                int mode = DocumentRecoveryActivity.REQUEST_NONE;
                documentRecoveryActivity.showDocument(jSONObject);
                break;
            }
            case 4: {
                int mode = DocumentRecoveryActivity.REQUEST_NONE;
                documentRecoveryActivity.showDocument(jSONObject);
                break;
            }
            case 5: {
                int mode = DocumentRecoveryActivity.REQUEST_NONE;
                documentRecoveryActivity.showDocument(jSONObject);
                break;
            }
            case 6: {
                int mode = DocumentRecoveryActivity.REQUEST_NONE;
                documentRecoveryActivity.showDocument(jSONObject);
                break;
            }
            case 7: {
                int mode = DocumentRecoveryActivity.REQUEST_NONE;
                documentRecoveryActivity.showDocument(jSONObject);
                break;
            }
            case 8: {
                int mode = DocumentRecoveryActivity.REQUEST_NONE;
                documentRecoveryActivity.showDocument(jSONObject);
                break;
            }
            default: {
                int mode = DocumentRecoveryActivity.REQUEST_NONE;
                documentRecoveryActivity.showDocument(jSONObject);
                break;
            }
        }
    }
}
