/*
 * Forwards an int to one of two SpaceView methods chosen by which: 0 calls showWorkspace, and any
 * other value calls reloadResults.
 */
package com.dw.communication;

import java.util.function.IntConsumer;

public final class IntDispatcher implements IntConsumer {
    public final int which;
    public final SpaceView target;

    public IntDispatcher(SpaceView target, int which) {
        this.which = which;
        this.target = target;
    }

    @Override
    public final void accept(int messageId) {
        switch (which) {
            case 0: target.showWorkspace(messageId); break;
            default: target.reloadResults(messageId); break;
        }
    }
}
