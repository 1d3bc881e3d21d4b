/*
 * Finishes the chat panel on click, passing true for mode 0 and false for any other mode.
 */
package com.dw.communication;

import android.view.View;

public final
class ToggleClickListener implements View.OnClickListener
{
    public final int mode;
    public final ChatPanel panel;

    public ToggleClickListener(ChatPanel panel, int mode)
    {
        this.mode = mode;
        this.panel = panel;
    }

    public final void onClick(View v)
    {
        switch (mode) {
            case 0:
                panel.finish(true);
                return;
            default:
                panel.finish(false);
        }
    }
}
