/*
 * Wraps one DialogPresenter backend call as a JsonOperation, chosen by an operation number fixed at
 * construction. run sends the stored payload. Operation 0 fetches a form by the payload's form_id,
 * operations 1 to 4 post it to named save or status actions, and any other number posts it as
 * completeOccurrence.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRequestTask implements JsonOperation {

    public final JSONObject payload;
    public final DialogPresenter service;
    public final int operation;

public JsonRequestTask(DialogPresenter service, JSONObject payload, int i) {
        this.operation = i;
        this.service = service;
        this.payload = payload;
    }
@Override
public final JSONObject run() throws IOException, JSONException {
    switch (operation) {
        case 0:
            DialogPresenter service = this.service;
            // getString throws a JSONException when form_id is missing or null, and run passes
            // that exception on.
            String formId = this.payload.getString("form_id");
            return service.fetchForm(formId);
        case 1:
            return this.service.postRequest("saveProject", this.payload);
        case 2:
            return this.service.postRequest("saveTask", this.payload);
        case 3:
            return this.service.postRequest("taskStatus", this.payload);
        case 4:
            return this.service.postRequest("saveSchedule", this.payload);
        default:
            return this.service.postRequest("completeOccurrence", this.payload);
    }
}
}
