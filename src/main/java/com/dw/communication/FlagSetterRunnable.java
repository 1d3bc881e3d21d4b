package com.dw.communication;

public final class FlagSetterRunnable implements Runnable {
    public final int mode;
    public final ChatMessage target;
    public final boolean value;
    public FlagSetterRunnable(final ChatMessage target, final boolean value, final int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // Mode 0 sets important, and any other mode sets starred. The other flag stays unchanged.
        switch (mode) {
            case 0: target.important = value; break;
            default: target.starred = value; break;
        }
    }
}
