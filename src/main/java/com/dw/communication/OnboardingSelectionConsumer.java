/*
 * Applies a choice made during onboarding to the activity, then redraws the current step. kind
 * picks which setting changes: 0 and 2 set the team and reading language groups directly, and 1
 * toggles a team language and saves the set. Any other kind sets the primary language together
 * with its reading group, translation language and interface language.
 */
package com.dw.communication;

import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.function.Consumer;

public final class OnboardingSelectionConsumer implements Consumer {
    public final int kind;

    public OnboardingSelectionConsumer(OnboardingActivity outer, int kind) {
        this.kind = kind;
        this.activity = outer;
    }

    public final OnboardingActivity activity;

    @Override public final void accept(Object value) {
        switch (kind) {
            case 0: {
            Region group = (Region) value;
            activity.teamLanguage = group;
            activity.renderStep();
            } break;
            case 1: {
            String language = (String) value;
            LinkedHashSet<String> languages = activity.selectedTeamLanguages;
            // remove returns false when the language was absent, so one tap adds it and the next
            // tap removes it; the LinkedHashSet keeps tap order.
            if (!languages.remove(language)) languages.add(language);
            CommunicatorUtils.saveCounterpartLanguages(activity, languages);
            ReleaseInfo displayLanguage = LanguageCatalog2.findByName(language);
            // The team group follows the language just tapped, even when the tap removed it. A
            // name missing from the catalog falls back to Region.ENGLISH.
            activity.teamLanguage = displayLanguage == null ? Region.ENGLISH : displayLanguage.channel;
            activity.renderStep();
            } break;
            case 2: {
            Region group = (Region) value;
            activity.readingLanguage = group;
            activity.renderStep();
            } break;
            default: {
            String language = (String) value;
            activity.primaryLanguage = language;
            ReleaseInfo displayLanguage = LanguageCatalog2.findByName(language);
            activity.readingLanguage = displayLanguage == null ? Region.ENGLISH : displayLanguage.channel;
            activity.settingsStore.setTranslationLanguage(language);
            activity.removeOwnLanguage();
            String interfaceLanguage = OnboardingActivity.languageCode(language);
            // A language with no code mapping leaves the interface language and its stored
            // preference unchanged. Otherwise the code is normalized before it is saved under
            // interface_language.
            if (interfaceLanguage != null) {
                activity.interfaceLanguage = interfaceLanguage;
                ((SharedPreferences) activity.settingsStore.preferences).edit().putString("interface_language", LanguageUtils.normalizeLanguageCode(interfaceLanguage)).apply();
            }
            activity.renderStep();
            }
        }
    }
}
