/*
 * Maps a String to a new object chosen by kind. Kind 0 builds a ProjectDraft from the captured
 * JSONObject, and any other kind builds a VersionStatus from the captured presenter's current
 * task. The input must be a String, or the cast throws ClassCastException.
 */
package com.dw.communication;

import java.util.function.Function;

import org.json.JSONObject;

public final class ResultMapper implements Function {

    public final int kind;

    public ResultMapper(Object paymentOverrides, int kind) {
        this.kind = kind;
        this.paymentOverrides = paymentOverrides;
    }

    /**
     * Holds a JSONObject for kind 0 and a DialogPresenter otherwise; the wrong type throws
     * ClassCastException in apply.
     */
    public final Object paymentOverrides;

    @Override public final Object apply(Object node) {
        switch (kind) {
            case 0: {
            JSONObject source = (JSONObject) paymentOverrides;
            String token = (String) node;
            return new ProjectDraft(source);
            }
            default: {
            DialogPresenter owner = (DialogPresenter) paymentOverrides;
            String token = (String) node;
            return new VersionStatus(owner.currentTask);
            }
        }
    }
}
