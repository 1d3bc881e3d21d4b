/*
 * Mutable options holder for a chat list. The no-argument form starts with empty lists, while the
 * full constructor stores the given list and string payload and clamps a negative count to 0, so
 * -3 becomes 0.
 */
package com.dw.communication;

import java.io.Serializable;
import java.util.ArrayList;

public final class ChatOptions {
    public boolean enabled;
    public int count;
    public final ArrayList items;
    public final Serializable payload;
    public boolean visible;

    public ChatOptions()
    {
        items = new ArrayList();
        payload = new ArrayList();
    }

    public ChatOptions(final boolean enabled, final ArrayList items, final int count, final boolean visible, final String payload)
    {
        this.enabled = enabled;
        this.items = items;
        this.count = Math.max(0, count);
        this.visible = visible;
        this.payload = payload;
    }
}
