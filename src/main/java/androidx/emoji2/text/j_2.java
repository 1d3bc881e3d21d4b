package androidx.emoji2.text;

import com.dw.communication.ProfessionalNetworkView;

/**
 * Kind 1: switches the professional network panel to the given mode and redraws it. It runs after
 * the panel's discard check, which has already dropped the draft and any non-saving load.
 */
public final class j_2 implements Runnable {
    public final ProfessionalNetworkView panel;
    public final int mode;
    public final int kind;

    public j_2(ProfessionalNetworkView panel, int mode, int kind) {
        this.panel = panel;
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public final void run() {
        panel.mode = mode;
        panel.render();
    }
}
