/*
 * Moves results onto the update controller's main handler: each accepted value, cast to
 * TextHolder, is wrapped with the token in a PostResultTask and posted.
 */
package com.dw.communication;

import java.util.function.Consumer;

public final class PostResultConsumer implements Consumer {
    public final InAppUpdateController owner;
    public final long token;

    public PostResultConsumer(InAppUpdateController inAppUpdateController, long token) {
        this.owner = inAppUpdateController;
        this.token = token;
    }

    @Override
    public final void accept(Object obj) {
        PostResultTask postResultTask = new PostResultTask(this.owner, this.token, (TextHolder) obj);
        this.owner.mainHandler.post(postResultTask);
    }
}
