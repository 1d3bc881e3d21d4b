/*
 * Two-step request: run() sends the consent flag under "rankingConsent" in a form payload keyed by
 * the current form id. handle() then passes requireCondition the comparison of the response's
 * consent with the value sent, and shows the group for the same form id.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// Sends the ranking consent choice and shows the group again once the
// server confirms it.
public final class ConsentRequest implements JsonLoader, JsonHandler {
  public final SpaceView owner;
  public final boolean consent;
  public ConsentRequest(SpaceView owner, boolean consent) {
    this.owner = owner;
    this.consent = consent;
  }
  @Override
  public JSONObject run() throws IOException, JSONException {
    return owner.context.sendRequest("rankingConsent",
        CommunicatorUtils.buildFormPayload(owner.formState.formId).put("consent", consent));
  }
  @Override
  public void handle(JSONObject data) throws JSONException {
    SpaceView v = owner;
    // getBoolean throws JSONException when "consent" is missing or not a boolean, so showGroup is
    // not reached.
    CommunicatorUtils.requireCondition("Consent was not confirmed.", data.getBoolean("consent") == consent);
    v.showGroup(v.formState.formId);
  }
}
