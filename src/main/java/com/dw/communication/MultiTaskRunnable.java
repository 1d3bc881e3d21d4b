package com.dw.communication;

import java.util.function.IntConsumer;

/**
 * The "Next page" action of a paged list: loads the page that starts right after the rows shown
 * now, so offset 25 with 25 rows on the page loads offset 50.
 */
public final class MultiTaskRunnable implements Runnable {
    public final IntConsumer loadPage;
    public final int offset;
    public final int page;

    // The callers pass a kind; every kind pages forward the same way.
    public MultiTaskRunnable(IntConsumer loadPage, int offset, int page, int kind) {
        this.loadPage = loadPage;
        this.offset = offset;
        this.page = page;
    }

    @Override
    public final void run() {
        loadPage.accept(offset + page);
    }
}
