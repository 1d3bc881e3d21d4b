package com.dw.communication;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A small result holder. A group action fills ok, payload (the group), message and done; a
 * translation route fills text, routeId, enabled and secure; a background tint uses the tint
 * fields as scratch.
 */
public final class ConnectionSpecBuilder {
    public boolean ok;
    public Object payload;
    public Object message;
    public boolean done;
    public String text;
    public String routeId;
    public boolean enabled;
    public boolean secure;
    public ColorStateList tintList;
    public boolean hasTintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;

    public ConnectionSpecBuilder() {
    }

    public ConnectionSpecBuilder(boolean ok, Object payload, Object message, boolean done) {
        this.ok = ok;
        this.payload = payload;
        this.message = message;
        this.done = done;
    }

    public ConnectionSpecBuilder(String text, String routeId, boolean enabled, boolean secure) {
        this.text = text;
        this.routeId = routeId;
        this.enabled = enabled;
        this.secure = secure;
    }
}
