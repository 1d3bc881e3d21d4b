/*
 * Carries a request's item list, optional tag, label, three flags and an extras list. The two
 * shorter constructors fill in the rest with fixed defaults.
 */
package com.dw.communication;

import java.util.ArrayList;

public final class RequestParams {
    public final ArrayList items;
    public final String tag;
    public final boolean enabled, flagged, verified; public final String label;
    public final ArrayList extras;
    public RequestParams(boolean enabled, ArrayList t, String origTag) {
        // Defaults are: not flagged, empty label, not verified, and a fresh empty extras list.
        this(enabled, t, origTag, false, "", false, new ArrayList());
    }
    public RequestParams(String label, ArrayList tokens) {
        // This label form is always enabled and flagged, has no tag, and is not verified.
        this(true, tokens, null, true, label, false, new ArrayList());
    }
    public RequestParams(boolean enabled, ArrayList t, String origTag, boolean flagged, String title, boolean verified, ArrayList extras) {
        // A null title is stored as an empty string, so label is never null.
        this.enabled = enabled; items = t; tag = origTag; this.flagged = flagged; this.label = title == null ? "" : title; this.verified = verified; this.extras = extras;
    }
}
