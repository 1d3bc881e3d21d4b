/*
 * Handles clicks for several buttons of a ProfessionalNetworkView, with the action number fixed
 * per button. The branches read and change the panel's shared mode, loading, draft, profile and
 * readOnly state. Anything that would leave the edit mode goes through confirmDiscard, so an
 * unsaved draft is confirmed before it is dropped.
 */
package com.dw.communication;

import android.view.View;

public final class ProfessionalClickListener implements View.OnClickListener {

    public final ProfessionalNetworkView panel;
    public final int action;

    public ProfessionalClickListener(ProfessionalNetworkView panel, int action) {
        this.action = action;
        this.panel = panel;
    }
    @Override
    public final void onClick(final View view) {
        switch (action) {

            case 0:

                panel.refresh();

                break;

            case 1:

                panel.search(false);

                break;

            case 2: {

                // Reloads whatever the current mode shows.
                final ProfessionalNetworkView p = panel;

                // Nothing is reloaded while the panel cannot update or is still loading. In edit
                // mode the reload waits for the discard confirmation, and mode 4 without a detail
                // profile falls through to a plain search.
                if (p.canUpdate() && !p.loading) {

                    if (p.mode == 2) {

                        p.confirmDiscard(new CompanyCheckAction(p, 0));

                    } else if (p.mode == 1) {

                        p.loadSelfProfile();

                    } else if (p.mode == 4
                            && p.detailProfile != null) {

                        p.loadProfileDetail(p.detailProfile.profileId);

                    } else if (p.mode == 5) {

                        p.searchCompanies();

                    } else {

                        p.search(false);
                    }
                }

                break;
            }

            case 3:

                // Saves the draft while editing, otherwise starts editing the loaded profile.
                if (panel.mode == 2) {

                    if (panel.draft != null
                            && panel.profile != null
                            && !panel.readOnly) {

                        try {

                            // A new ProfileDraft is built from the current draft; that same
                            // instance is both serialized for the request and given to
                            // SecureStore.
                            final ProfileDraft draftCopy =
                                    new ProfileDraft(panel.draft);

                            panel.request(
                                    "profile.save",
                                    draftCopy.toJson(),
                                    new SecureStore(panel, draftCopy)
                            );

                        } catch (Exception ex) {

                            // Failures while building or sending the request show the exception's
                            // message, which may be null.
                            panel.showError(ex.getMessage());
                        }
                    }

                } else if (panel.canUpdate()
                        && !panel.loading
                        && panel.profile != null) {

                    // Editing starts from a draft built from the loaded profile, with editing
                    // unlocked, mode set to 2 and the panel redrawn.
                    panel.draft = new ProfileDraft(panel.profile);

                    panel.readOnly = false;

                    panel.mode = 2;

                    panel.render();
                }

                break;

            case 4:

                // Switches to mode 3 through the discard confirmation, and does nothing when mode
                // 3 is already showing; the default branch does the same for mode 1.
                if (3 != panel.mode && panel.canUpdate()) {

                    panel.confirmDiscard(
                            new androidx.emoji2.text.j_2(
                                    panel,
                                    3,
                                    1
                            )
                    );
                }

                break;

            default:

                if (1 != panel.mode && panel.canUpdate()) {

                    panel.confirmDiscard(
                            new androidx.emoji2.text.j_2(
                                    panel,
                                    1,
                                    1
                            )
                    );
                }

                break;
        }
    }
}
