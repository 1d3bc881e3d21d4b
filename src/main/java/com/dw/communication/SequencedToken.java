/*
 * Guards a single in-flight request: callers take a number from begin(), check it with isCurrent()
 * and release it with complete(), while close() ends use for good; every method locks the
 * instance.
 */
package com.dw.communication;

/**
 * Allows one request at a time, each identified by an increasing sequence number.
 */
public final class SequencedToken {

    /**
     * Last number handed out; the first begin() returns 1.
     */
    public long sequence;

    public boolean running;

    /**
     * Never cleared once set, so begin() returns -1 for good after close().
     */
    public boolean closed;

    // Returns the new sequence number, or -1 while a request runs or after close().
    public final synchronized long begin() {
        if (this.closed || this.running) {
            return -1L;
        }
        this.running = true;
        long next = this.sequence + 1;
        this.sequence = next;
        return next;
    }

    public final synchronized boolean isRunning() {
        return this.running;
    }

    public final synchronized boolean isCurrent(long seq) {
        return !this.closed && this.running && this.sequence == seq;
    }

    /**
     * Succeeds once per number: after begin() gives 4, complete(4) returns true, a second
     * complete(4) false, and complete(3) false.
     */
    public final synchronized boolean complete(long seq) {
        if (!isCurrent(seq)) {
            return false;
        }
        this.running = false;
        return true;
    }

    /**
     * Bumping sequence also invalidates the number of any request still running.
     */
    public final synchronized void close() {
        this.closed = true;
        this.running = false;
        this.sequence++;
    }
}
