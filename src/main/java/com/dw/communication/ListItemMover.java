/*
 * Runnable that edits the list in a workflow draft at one position and then re-renders the
 * adapter, by action: 0 moves the item up, 1 moves it down, and any other value removes it.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;

public final class ListItemMover implements Runnable {
    public final int action;
    public final ApprovalDialog adapter;
    public final int position;

    public ListItemMover(ApprovalDialog adapter, int position, int action) {
        this.action = action;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                ApprovalDialog adapter = this.adapter;
                // Swaps with the previous entry, so in [a, b, c] position 1 gives [b, a, c];
                // position 0 throws IndexOutOfBoundsException.
                Collections.swap((ArrayList) adapter.workflowDraft.state, this.position, this.position - 1);
                adapter.render();
                break;
            case 1:
                adapter = this.adapter;
                // Swaps with the next entry, so the last position has no neighbour and throws.
                Collections.swap((ArrayList) adapter.workflowDraft.state, this.position, this.position + 1);
                adapter.render();
                break;
            default:
                adapter = this.adapter;
                ((ArrayList) adapter.workflowDraft.state).remove(this.position);
                adapter.render();
                break;
        }
    }
}
