package com.dw.communication;

import android.content.SharedPreferences;

/**
 * Watches the stored session of a company screen. Once a change leaves the screen's session
 * invalid, mode 0 closes Company people and any other mode closes the professional profile, each
 * with the same message its onResume shows.
 */
public final class PreferenceWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int mode;
    public final Object owner;

    public PreferenceWatcher(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (mode) {
            case 0: {
                CompanyPeopleActivity people = (CompanyPeopleActivity) owner;
                if (!people.finished.get() && !people.isSessionValid()) {
                    people.showFatalMessage("Your session changed. Reopen Company people.");
                }
                return;
            }
            default: {
                ProfessionalNetworkActivity network = (ProfessionalNetworkActivity) owner;
                if (!network.destroyed.get() && !network.isSessionValid()) {
                    network.showMessage("Your session changed. Reopen your professional profile.");
                }
            }
        }
    }
}
