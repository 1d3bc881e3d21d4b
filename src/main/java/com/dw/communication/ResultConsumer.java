/*
 * Callback that picks its behavior from kind and casts owner, extra and result to what that branch
 * expects. Kind 0 reacts to a Binding for an UpdatePrompter, either starting the update that an
 * UpdateInfo describes or telling the user it cannot. Kind 1 replaces a PeopleSearchDialog's
 * results with the invited contact. Any other kind stores the result text as a pending skill or
 * language in a ProfessionalNetworkView draft.
 */
package com.dw.communication;

import android.view.ViewGroup;
import android.widget.Toast;

import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ResultConsumer(Object owner, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void accept(Object result) {
        switch (kind) {
            case 0: {
                UpdatePrompter prompter = (UpdatePrompter) owner;
                UpdateInfo info = (UpdateInfo) extra;
                Binding binding = (Binding) result;
                DirectUpdateState state = prompter.state;
                // Cleared on every result, before any early return.
                prompter.suppressed = false;
                // If the UI is gone or has lost focus, the request is dropped quietly: pending is
                // cleared and no toast is shown.
                if (!prompter.isUiAvailable() || !prompter.activity.hasWindowFocus()) {
                    state.pending = false;
                    return;
                }
                // An active binding blocks the download; only a toast is shown and state is left
                // as it was.
                if (binding.active) {
                    Toast.makeText(prompter.activity, prompter.localize("Download is unavailable. Try again later.", "\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002"), 1).show();
                    return;
                }
                try {
                    // started is set before startUpdate, so it stays true even when the call
                    // throws; the catch runs tracker and shows a retry toast.
                    state.started = true;
                    UpdateCoordinator.getInstance(prompter.activity).startUpdate(prompter.activity, info);
                } catch (RuntimeException e) {
                    prompter.tracker.run();
                    Toast.makeText(prompter.activity, prompter.localize("Download could not start. Please check for updates again.", "\u65e0\u6cd5\u5f00\u59cb\u4e0b\u8f7d\uff0c\u8bf7\u91cd\u8bd5\u3002"), 1).show();
                }
                return;
            }
            case 1: {
                PeopleSearchDialog picker = (PeopleSearchDialog) owner;
                ContactRecord contact = (ContactRecord) extra;
                ViewGroup panel = picker.resultsList;
                // The results are replaced by the contact's name alone, with the sent status shown
                // below.
                panel.removeAllViews();
                panel.addView(picker.createText(contact.displayName, 17, true));
                picker.statusText.setText(((MainActivity) picker.host.tertiary).localize("Invitation sent. Waiting for acceptance."));
                return;
            }
            default: {
                ProfessionalNetworkView networkView = (ProfessionalNetworkView) owner;
                String fieldName = (String) extra;
                String text = (String) result;
                // Any field name other than "skills" writes the language entry.
                if ("skills".equals(fieldName)) {
                    networkView.draft.pendingSkill = text;
                } else {
                    networkView.draft.pendingLanguage = text;
                }
                return;
            }
        }
    }
}
