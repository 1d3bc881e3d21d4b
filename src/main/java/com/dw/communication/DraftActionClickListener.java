/*
 * Click handler for the profile editor's two clear actions: with clear set it drops the selected
 * company and the search results; otherwise it blanks the draft's company id and name and unlocks
 * it. Both paths re-render the editor afterwards.
 */
package com.dw.communication;

import android.view.View;

public final class DraftActionClickListener implements View.OnClickListener {
    public final ProfessionalNetworkView owner;
    public final boolean clear;

    public DraftActionClickListener(ProfessionalNetworkView profileEditor, boolean clear) {
        this.owner = profileEditor;
        this.clear = clear;
    }

    @Override
    public final void onClick(View view) {
        ProfessionalNetworkView profileEditor = this.owner;
        boolean clear = this.clear;
        if (clear) {
            profileEditor.selectedCompany = null;
            profileEditor.results.clearList();
            profileEditor.render();
            return;
        }
        ProfileDraft profileDraft = profileEditor.draft;
        profileDraft.companyId = "";
        profileDraft.companyName = "";
        profileDraft.companyLocked = false;
        profileEditor.render();
    }
}
