/*
 * Runs one of three profile actions, chosen by mode. Mode 0 sends a contact.open request. Mode 1
 * passes a mode-2 instance to confirmAction. Any other mode sends contact.request. Both requests
 * carry the profileId and hand the reply to ConnectionResponseHandler, tagged 0 or 1.
 */
package com.dw.communication;

public final class ProfileClickListener implements Runnable {
    public final int mode;
    public final ProfessionalNetworkView editor;
    public final Profile profile;

    public ProfileClickListener(final ProfessionalNetworkView editor, final Profile profile, final int action) {
        this.mode = action;
        this.editor = editor;
        this.profile = profile;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                final ProfessionalNetworkView editor = this.editor;
                final Profile profile = this.profile;
                editor.request("contact.open",
                        ProfessionalNetworkView.jsonOf(new Object[]{"profileId", profile.profileId}),
                        new ConnectionResponseHandler(editor, profile, 0));
            }
            case 1 -> {
                final ProfessionalNetworkView editor = this.editor;
                final Profile profile = this.profile;
                // Mode 2 lands in the default branch, so running this instance sends the
                // connection request.
                editor.confirmAction("Send connection request?", new ProfileClickListener(editor, profile, 2));
            }
            default -> {
                final ProfessionalNetworkView editor = this.editor;
                final Profile profile = this.profile;
                editor.request("contact.request",
                        ProfessionalNetworkView.jsonOf(new Object[]{"profileId", profile.profileId}),
                        new ConnectionResponseHandler(editor, profile, 1));
            }
        }
    }
}
