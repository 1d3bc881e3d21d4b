/*
 * A raw Predicate whose mode decides both the type each element is cast to and how target is read,
 * so every instance needs a mode that matches the collection it tests.
 */
package com.dw.communication;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {
    public final int mode;
    public final Object target;
    public FilterPredicate(final Object target, final int mode) {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public final boolean test(final Object p) {
        switch(mode) {
            // Mode 0 compares a language string case-insensitively with the activity's
            // localeSettings.language; the default branch does the same with
            // OnboardingActivity.primaryLanguage.
            case 0: return ((String)p).equalsIgnoreCase(((MainActivity)target).localeSettings.language);
            case 1: return ((Conversation2)p).id.equals(((Conversation2)target).id);
            case 2: {
                ContactRequest r = (ContactRequest)p;
                // Keeps null requests and any whose normalized peerId differs from target, so only
                // requests for that key are dropped.
                return r == null || !((String)target).equals(AccountStore.normalizeKey(r.peerId));
            }
            case 3: return ((Conversation2)p).id.equals(((Conversation2)(((ConnectionSpecBuilder)target).payload)).id);
            case 4: {
                ChatMessage e = (ChatMessage)p;
                // Remote ids are trimmed and lowercased in Locale.US before the lookup, so target
                // must hold keys in that form; blank ids never match.
                return e != null && !ChatUtils.isBlank(e.remoteId) && ((HashSet<?>)target).contains(e.remoteId.trim().toLowerCase(Locale.US));
            }
            case 5: return ((LinkedHashSet<?>)target).contains((String)p);
            default: return ((String)p).equalsIgnoreCase(((OnboardingActivity) target).primaryLanguage);
        }
    }
}
