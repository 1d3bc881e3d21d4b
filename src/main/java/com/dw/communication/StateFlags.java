/*
 * Records lifecycle flags from integer events. applyEvent only ever sets flags and never clears
 * them, and it ignores event numbers it does not list.
 */
package com.dw.communication;

public final class StateFlags {
    public boolean finished;
    public boolean started;
    public boolean paused;
    public boolean cancelled;

    public void applyEvent(int event) {
        // Event 4 sets paused and started; 5 sets started and finished; 2 and 3 set only started.
        // Nothing here sets cancelled.
        if (event == 4) {
            this.paused = true;
            this.started = true;
        }
        if (event == 2 || event == 3 || event == 5) {
            this.started = true;
        }
        if (event == 5) {
            this.finished = true;
        }
    }
}
