/*
 * Gives a consumer a position shifted by 25: direction 0 subtracts and clamps at zero, and any
 * other direction adds. For example, position 10 gives 0 going back and 35 going forward.
 */
package com.dw.communication;

import java.util.function.Consumer;

public final class ScrollOffsetTask implements Runnable {
    public final int direction;
    public final Consumer consumer;
    public final int position;

    public ScrollOffsetTask(Consumer consumer, int position, int direction) {
        this.direction = direction;
        this.consumer = consumer;
        this.position = position;
    }

    @Override
    public final void run() {
        Integer offset;
        switch (this.direction) {
            case 0:
                offset = Math.max(0, this.position - 25);
                this.consumer.accept(offset);
                return;
            default:
                offset = this.position + 25;
                this.consumer.accept(offset);
                return;
        }
    }
}
