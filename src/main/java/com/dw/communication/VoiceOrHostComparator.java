/*
 * Orders either text-to-speech voices or URL strings, chosen by mode, with query holding a
 * preferred language for voices or a preferred host for URLs. Voices are ranked by
 * AppPrefs.scoreVoice, highest first, with the voice name breaking ties. URLs whose host matches
 * the preferred host come before all others. Elements must match the mode's type or the casts
 * throw.
 */
package com.dw.communication;

import android.speech.tts.Voice;

import java.net.URL;
import java.util.Comparator;

public final
class VoiceOrHostComparator implements Comparator
{
    public final int mode;
    public final String query;

    public VoiceOrHostComparator(String query, int mode)
    {
        this.mode = mode;
        this.query = query;
    }

    public final int compare(Object left, Object right)
    {
        switch (mode) {
            case 0: {
                Voice first = (Voice) left;
                Voice second = (Voice) right;
                String firstName = first.getName();
                String firstLanguage = first.getLocale().toLanguageTag();
                boolean firstNetworkRequired = first.isNetworkConnectionRequired();
                int firstQuality = first.getQuality();
                int firstLatency = first.getLatency();
                VoiceCandidate firstScore = new VoiceCandidate(firstQuality, firstLatency, firstName, firstLanguage, firstNetworkRequired);
                String secondName = second.getName();
                String secondLanguage = second.getLocale().toLanguageTag();
                boolean secondNetworkRequired = second.isNetworkConnectionRequired();
                int secondQuality = second.getQuality();
                int secondLatency = second.getLatency();
                VoiceCandidate secondScore = new VoiceCandidate(secondQuality, secondLatency, secondName, secondLanguage, secondNetworkRequired);
                String preferredLanguage = query;
                // The scores are swapped, second before first, so higher scores sort earlier. For
                // example, a first score of 3 and a second of 7 give Integer.compare(7, 3) = 1,
                // placing the first voice after the second.
                int result = Integer.compare(AppPrefs.scoreVoice(secondScore, preferredLanguage, ""), AppPrefs.scoreVoice(firstScore, preferredLanguage, ""));
                if (result == 0) {
                    // Equal scores fall back to a case-insensitive name comparison, so ties get a
                    // fixed alphabetical order.
                    result = first.getName().compareToIgnoreCase(second.getName());
                }
                return result;
            }
            default: {
                String preferredHost = query;
                String firstValue = (String) left;
                String secondValue = (String) right;
                String firstHost = "";
                try {
                    // A string that is not a valid URL leaves the host empty instead of throwing.
                    firstHost = new URL(firstValue).getHost();
                } catch (Exception ignored) {}
                // Rank is false for a matching host, and Boolean.compare puts false before true,
                // so matches sort first and all others tie with each other. For example, with
                // preferred host h, a URL on h compares as -1 against one on another host.
                boolean firstRank = !preferredHost.equalsIgnoreCase(firstHost);
                String secondHost = "";
                try {
                    secondHost = new URL(secondValue).getHost();
                } catch (Exception ignored) {}
                boolean secondRank = !preferredHost.equalsIgnoreCase(secondHost);
                return Boolean.compare(firstRank, secondRank);
            }
        }
    }
}
