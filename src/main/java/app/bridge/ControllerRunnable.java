package app.bridge;

import android.app.Activity;

import com.dw.communication.SecureStore;

/** Kind 18 closes the screen that owns the controller. */
public final class ControllerRunnable implements Runnable {

    public final SecureStore controller;
    public final int kind;

    public ControllerRunnable(SecureStore controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((Activity) controller.owner).finish();
    }
}
