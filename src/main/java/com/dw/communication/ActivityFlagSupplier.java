/*
 * Defers building the composer state for the activity held by a ChatKey until get is called,
 * passing along the flag captured when this supplier was created.
 */
package com.dw.communication;

import chat.ChatKey;

import java.util.function.Supplier;

public final class ActivityFlagSupplier implements Supplier {
    public final ChatKey owner;
    public final boolean flag;

    public ActivityFlagSupplier(ChatKey owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final Object get() {
        return MainActivity.createComposerState((MainActivity) owner.activity, flag);
    }
}
