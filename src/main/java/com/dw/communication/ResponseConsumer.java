/*
 * Adapts one Consumer to three callbacks chosen by kind. Kinds 0 and 1 hand the received string,
 * along with the stored string argument, to a NativeBridge dispatcher. Any other kind treats the
 * input as a JSONObject reply and may open a form dialog. target and argument must have the types
 * each kind casts them to, or accept throws ClassCastException.
 */
package com.dw.communication;

import java.util.function.Consumer;

import org.json.JSONObject;

import chat.ChatKey;

public final class ResponseConsumer implements Consumer {
    public final Object argument;
    public final int kind;
    public final Object target;

    public ResponseConsumer(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.util.function.Consumer
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                MiniAppActivity.NativeBridge.dispatchPackCallbackThree((MiniAppActivity.NativeBridge) this.target, (String) this.argument, (String) obj);
                return;
            case 1:
                MiniAppActivity.NativeBridge.dispatchPackCallbackOne((MiniAppActivity.NativeBridge) this.target, (String) this.argument, (String) obj);
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                ConversationStillCurrent conversationStillCurrent = (ConversationStillCurrent) this.argument;
                JSONObject jSONObject = (JSONObject) obj;
                boolean z = MainActivity.previewsPaused;
                JSONObject optJSONObject = jSONObject.optJSONObject("form");
                // The form opens only if the conversation is still current and the reply has a
                // "form" object; its id is "formId", else "objectId", else the empty string.
                if (conversationStillCurrent.getAsBoolean() && optJSONObject != null) {
                    mainActivity.showFormDialog(jSONObject, null, new ChatKey(mainActivity, optJSONObject.optString("formId", optJSONObject.optString("objectId")), conversationStillCurrent, false));
                    return;
                }
                return;
        }
    }
}
