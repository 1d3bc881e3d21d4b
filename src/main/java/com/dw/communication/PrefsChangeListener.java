/*
 * Watches shared preferences for two activities chosen by mode: 0 for CompanyPeopleActivity and
 * any other value for ProfessionalNetworkActivity. Each reacts when its own prefs change the
 * session_json key or report a null key, or whenever its session is no longer valid, on a change
 * to any watched preferences.
 */
package com.dw.communication;

import android.content.SharedPreferences;

import app.bridge.TaskRunner;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        public final int mode;
        public final BaseActivity owner;

        public PrefsChangeListener(BaseActivity owner, int mode) {
            this.mode = mode;
            this.owner = owner;
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            switch (this.mode) {
                case 0:
                    {
                        // The cast matches only when the listener was built with a
                        // CompanyPeopleActivity owner; a mismatched owner and mode throws here.
                        CompanyPeopleActivity activity = (CompanyPeopleActivity) this.owner;
                        if ((prefs == activity.localStorePrefs
                                        && (key == null
                                                || "session_json".equals(key)))
                                || !activity.isSessionValid()) {
                            // Called directly from the listener, unlike the other mode, which
                            // posts its work to the UI thread.
                            activity.showFatalMessage(
                                            "Your session changed. Reopen Company people after signing in.");
                        }
                        return;
                    }
            }
            ProfessionalNetworkActivity activity = (ProfessionalNetworkActivity) this.owner;
            if ((prefs == activity.localPrefs && (key == null || "session_json".equals(key)))
                    || !activity.isSessionValid()) {
                // The reaction is posted to the UI thread instead of running inside the preference
                // callback.
                activity.runOnUiThread(
                        new TaskRunner(
                                activity, 16));
            }
        }
    }
