package com.dw.communication;

/** Runs the action only while the owner is not detached; type 0 also marks it detached first. */
public final class GuardedRunnable implements Runnable {
    public final int type;
    public final IntroView owner;
    public final Runnable action;

    public GuardedRunnable(IntroView owner, Runnable action, int type) {
        this.type = type;
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // The flag is set before the action runs, so this action runs at most once and
                // later guarded actions on the same owner are skipped.
                if (!owner.detached) {
                    owner.detached = true;
                    action.run();
                }
                return;
            default:
                // Other types only check the flag and never set it.
                if (!owner.detached) action.run();
                return;
        }
    }
}
