/*
 * Builds a fixed lookup table from English interface text to translated text, once, when the class
 * is first initialized, and publishes it as the read-only static map translations. The static
 * block fills a local HashMap in a set order: direct put calls, then eight LocalizedStringBatches
 * methods, more direct puts, a ninth batch method, and a last run of puts. Only after all of that
 * does it wrap the map with Collections.unmodifiableMap. HashMap.put replaces the value of an
 * existing key, so that order decides which value survives when two steps write the same key.
 * Callers only ever see the finished, read-only view.
 */
package com.dw.communication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Declared abstract and given no instance members, so it cannot be instantiated directly and is
 * used only through its static field. The static block runs when the JVM initializes this class,
 * typically the first time translations is read. The table is therefore built on that first access
 * and not before.
 */
public abstract class LocalizedStrings {

    /**
     * Keys are exact English strings and values are their translations. The field is final and
     * assigned once, at the very end of the static block, so any code that can read it sees a
     * non-null, fully built map. Lookups use String.equals, so they are case-sensitive and exact.
     * A key that differs in casing, spacing or trailing punctuation gets null from get, because
     * the map supplies no fallback and every value put directly here is a non-null literal.
     */
    public static final Map<String, String> translations;

    static {
        // A plain, unsynchronized HashMap is enough here because the JVM finishes class
        // initialization before any other thread can read translations. Every put below therefore
        // happens-before the first outside get. The map starts at the default capacity and resizes
        // several times as entries are added, which happens only during this one-time build.
        Map<String, String> map = new HashMap<>();
        map.put("Chats", "\u091a\u0945\u091f");
        // HashMap.put returns the previous value for a key, and that return value is ignored
        // throughout this block. If a key is written twice, the first value is dropped silently
        // and only the later one remains, with no warning or exception.
        map.put("Live", "\u0932\u093e\u0907\u0935\u094d\u0939");
        // Splitting a put call over several lines is only formatting. The key and value are each
        // still a single literal, and the resulting entry is the same as from a one-line put.
        map.put(
                "Translator",
                "\u092d\u093e\u0937\u093e\u0902\u0924\u0930\u0915\u093e\u0930"
        );
        // The two ASCII letters DW stay as plain text inside the value, next to the escaped part.
        // Nothing substitutes them from another entry, so if those letters change in the key, the
        // value must be edited by hand to match.
        map.put(
                "DW Translator",
                "DW \u0905\u0928\u0941\u0935\u093e\u0926\u0915"
        );
        // Translator, DW Translator and Eagle Translator are three unrelated keys. The map has no
        // idea that one label contains another, so each label the interface shows needs its own
        // entry. A caller asking for a combined label that isn't listed gets null, not a joined
        // result.
        map.put(
                "Eagle Translator",
                "\u0908\u0917\u0932 \u092d\u093e\u0937\u093e\u0902\u0924\u0930\u0915\u093e\u0930"
        );
        // Short keys such as Calls share no lookup logic with longer keys that contain the same
        // word, such as Voice call or Video call further down. Each one hashes and compares as a
        // whole string.
        map.put("Calls", "\u0915\u0949\u0932");
        // The short escape run stored for Me also appears, copied as text, inside the later
        // sentence that tells users they can change a setting later in Me. The two literals are
        // independent. Changing this value leaves that sentence unchanged unless it is edited as
        // well.
        map.put("Me", "\u092e\u0940");
        // Setup and Guide each have an uppercase twin further down, SETUP and GUIDE, whose escape
        // text is character-for-character the same. HashMap keys are case-sensitive, so both
        // casings must be stored for either form of the word to resolve.
        map.put("Setup", "\u0938\u0947\u091F\u0905\u092A");
        map.put("Guide", "\u092E\u093E\u0930\u094D\u0917\u0926\u0930\u094D\u0936\u0915");
        // Keys may be whole phrases or sentences. The entire string, including its inner spaces,
        // is hashed and compared. A doubled space or one reworded word in the calling text misses
        // this entry and yields null.
        map.put(
                "Communication beyond boundaries",
                "\u0938\u0940\u092E\u093E\u0902\u091A\u094D\u092F\u093E \u092A\u0932\u0940\u0915\u0921\u0947 \u0938\u0902\u0935\u093E\u0926"
        );
        // Sign in is matched only as the full two-word key. There is no prefix or substring
        // matching, so Sign alone, or Sign in with different capitalization, finds nothing. The
        // same applies to Sign out and Create account.
        map.put("Sign in", "\u0938\u093E\u0907\u0928 \u0907\u0928");
        map.put(
                "Create account",
                "\u0916\u093E\u0924\u0947 \u0924\u092F\u093E\u0930 \u0915\u0930\u093E"
        );
        map.put("Email", "\u0908\u092E\u0947\u0932");
        map.put("Password", "\u092A\u093E\u0938\u0935\u0930\u094D\u0921");
        // Name, Display name and the later Localized messenger name are separate entries with
        // separate values. Editing one translation has no effect on the others even where they
        // overlap in meaning.
        map.put("Name", "\u0928\u093E\u0935");
        map.put(
                "Display name",
                "\u0928\u093E\u0935 \u092A\u094D\u0930\u0926\u0930\u094D\u0936\u093F\u0924 \u0915\u0930\u093E"
        );
        // Related terms recur across many values as separate copies of the same kind of escape
        // text, for example in the search prompts and the nickname messages below. Each value is a
        // standalone literal. A change to shared wording has to be repeated in every entry that
        // uses it, or the screens will show mixed terms.
        map.put(
                "Unique nickname",
                "\u0905\u0926\u094D\u0935\u093F\u0924\u0940\u092F \u091F\u094B\u092A\u0923\u0928\u093E\u0935"
        );
        // Phone number here, and Phone number without country code and Country calling code later
        // on, are three independent keys. The longer labels are not built from this one.
        map.put(
                "Phone number",
                "\u092B\u094B\u0928 \u0928\u0902\u092C\u0930"
        );
        map.put("Reset password", "\u092A\u093E\u0938\u0935\u0930\u094D\u0921 \u0930\u0940\u0938\u0947\u091F \u0915\u0930\u093E");
        map.put("Verify email", "\u0908\u092E\u0947\u0932 \u0938\u0924\u094D\u092F\u093E\u092A\u093F\u0924 \u0915\u0930\u093E");
        // Continue, Forward and Next all hold the same escape text; Next just writes its hex
        // digits in lowercase. Three English keys therefore map to one translated string. This
        // table cannot be inverted to recover the English key from a translated value.
        map.put("Continue", "\u092A\u0941\u0922\u0947");
        map.put("Back", "\u092E\u093E\u0917\u0947");
        map.put("Done", "\u091D\u093E\u0932\u0947");
        map.put("Close", "\u092C\u0902\u0926 \u0915\u0930\u093E");
        map.put("Cancel", "\u0930\u0926\u094D\u0926 \u0915\u0930\u093E");
        // Save has no connection to Saved messages, Save as PDF or HTML, or Save as reusable
        // template. The map does no stemming or word splitting, so every inflected or extended
        // form needs its own key.
        map.put("Save", "\u091C\u0924\u0928 \u0915\u0930\u093E");
        map.put("Later", "\u0928\u0902\u0924\u0930");
        map.put("Allow", "\u092A\u0930\u0935\u093E\u0928\u0917\u0940 \u0926\u094D\u092F\u093E");
        // Ready also occurs inside longer keys such as Ready to record and Ready on this phone.
        // Those carry their own values, and the map never assembles a phrase from shorter entries.
        map.put("Ready", "\u0924\u092F\u093E\u0930");
        map.put(
                "Open",
                "\u0909\u0918\u0921\u093E"
        );
        map.put("Send", "\u092A\u093E\u0920\u0935\u093E");
        // Capitalized Message and the lowercase message key added much later hold identical escape
        // text. A difference in English casing creates a separate key even where the translation
        // doesn't change.
        map.put("Message", "\u0938\u0902\u0926\u0947\u0936");
        // Commas and spaces inside a key are part of the key. The value carries its own ASCII
        // commas, so the translated list is punctuated in the same places.
        map.put(
                "Search people, groups, or translated text",
                "\u0932\u094B\u0915, \u0917\u091F \u0915\u093F\u0902\u0935\u093E \u0905\u0928\u0941\u0935\u093E\u0926\u093F\u0924 \u092E\u091C\u0915\u0942\u0930 \u0936\u094B\u0927\u093E"
        );
        // The at-sign stays as a literal ASCII character in both key and value. The prompt keeps
        // the prefix users type before a nickname, whatever the surrounding text becomes.
        map.put(
                "Search email or @nickname",
                "\u0908\u092E\u0947\u0932 \u0915\u093F\u0902\u0935\u093E @\u091F\u094B\u092A\u0923\u0928\u093E\u0935 \u0936\u094B\u0927\u093E"
        );
        map.put(
                "Email or @nickname",
                "\u0908\u092E\u0947\u0932 \u0915\u093F\u0902\u0935\u093E @ \u091F\u094B\u092A\u0923\u0928\u093E\u0935"
        );
        map.put(
                "Find people",
                "\u0932\u094B\u0915 \u0936\u094B\u0927\u093E"
        );
        map.put(
                "Type a name, email, or nickname",
                "\u0928\u093E\u0935, \u0908\u092E\u0947\u0932 \u0915\u093F\u0902\u0935\u093E \u091F\u094B\u092A\u0923\u0928\u093E\u0935 \u091F\u093E\u0907\u092A \u0915\u0930\u093E"
        );
        // The key ends in three ASCII full stops, not a single ellipsis character, and the value
        // ends the same way. A caller passing the one-character ellipsis form computes a different
        // hash and misses the entry.
        map.put(
                "Searching...",
                "\u0936\u094B\u0927\u0924 \u0906\u0939\u0947..."
        );
        // The empty-result messages are plain entries. The map holds no counts or conditions, so
        // choosing between No matching people, No matching chats and No chats yet is up to the
        // caller.
        map.put(
                "No matching people",
                "\u091C\u0941\u0933\u0923\u093E\u0930\u0947 \u0932\u094B\u0915 \u0928\u093E\u0939\u0940\u0924"
        );
        map.put(
                "No matching chats",
                "\u091C\u0941\u0933\u0923\u093E\u0931\u094D\u092F\u093E \u0917\u092A\u094D\u092A\u093E \u0928\u093E\u0939\u0940\u0924"
        );
        map.put(
                "No chats yet",
                "\u0905\u091C\u0942\u0928 \u0917\u092A\u094D\u092A\u093E \u0928\u093E\u0939\u0940\u0924"
        );
        // Start a chat, Start a conversation and New chat are kept as distinct keys with distinct
        // values. Near-synonyms in English are never merged, so each phrasing a screen uses must
        // exist here exactly.
        map.put(
                "Start a chat",
                "\u0917\u092A\u094D\u092A\u093E \u0938\u0941\u0930\u0942 \u0915\u0930\u093E"
        );
        map.put(
                "Start a conversation",
                "\u0938\u0902\u092D\u093E\u0937\u0923 \u0938\u0941\u0930\u0942 \u0915\u0930\u093E"
        );
        map.put(
                "New chat",
                "\u0928\u0935\u0940\u0928 \u091A\u0945\u091F"
        );
        // New group and Group are separate entries. The shorter key is not a fallback for the
        // longer one when the longer one is missing.
        map.put("New group", "\u0928\u0935\u0940\u0928 \u0917\u091F");
        map.put("Group", "\u0917\u091F");
        map.put(
                "Direct message",
                "\u0925\u0947\u091F \u0938\u0902\u0926\u0947\u0936"
        );
        map.put(
                "Personal status",
                "\u0935\u0948\u092F\u0915\u094D\u0924\u093F\u0915 \u0938\u094D\u0925\u093F\u0924\u0940"
        );
        map.put(
                "Video call",
                "\u0935\u094D\u0939\u093F\u0921\u093F\u0913 \u0915\u0949\u0932"
        );
        map.put(
                "Voice call",
                "\u0935\u094D\u0939\u0949\u0907\u0938 \u0915\u0949\u0932"
        );
        map.put(
                "Conversation options",
                "\u0938\u0902\u092D\u093E\u0937\u0923 \u092A\u0930\u094D\u092F\u093E\u092F"
        );
        map.put(
                "Back to chats",
                "\u0917\u092A\u094D\u092A\u093E\u0902\u0915\u0921\u0947 \u092A\u0930\u0924"
        );
        map.put(
                "Translate draft inline",
                "\u092E\u0938\u0941\u0926\u093E \u0907\u0928\u0932\u093E\u0907\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930\u093F\u0924 \u0915\u0930\u093E"
        );
        // Translating... and Translating store values that differ only by the trailing three dots.
        // Both forms are needed, because a lookup with or without the dots matches only its own
        // entry.
        map.put(
                "Translating...",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0915\u0930\u0924 \u0906\u0939\u0947..."
        );
        map.put(
                "Translating",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0915\u0930\u0924 \u0906\u0939\u0947"
        );
        // Translation has an uppercase twin, TRANSLATION, with identical escape text. Inline
        // translation and INLINE TRANSLATION are paired the same way. The uppercase keys exist
        // only because lookups are case-sensitive, not because the stored text differs.
        map.put(
                "Translation",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930"
        );
        map.put(
                "Listen and translate as people speak",
                "\u0932\u094B\u0915 \u092C\u094B\u0932\u0924\u093E\u0924 \u0924\u0938\u0947 \u0910\u0915\u093E \u0906\u0923\u093F \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0915\u0930\u093E"
        );
        map.put(
                "Listening",
                "\u0910\u0915\u0924 \u0906\u0939\u0947"
        );
        // Start listening and Stop listening are stored as a pair. Which one is shown at a given
        // moment is decided by whoever calls the map, since the table holds no state.
        map.put(
                "Start listening",
                "\u0910\u0915\u093E\u092F\u0932\u093E \u0938\u0941\u0930\u0941\u0935\u093E\u0924 \u0915\u0930\u093E"
        );
        map.put(
                "Stop listening",
                "\u0910\u0915\u0923\u0947 \u092C\u0902\u0926 \u0915\u0930\u093E"
        );
        map.put(
                "Account and preferences",
                "\u0916\u093E\u0924\u0947 \u0906\u0923\u093F \u092A\u094D\u0930\u093E\u0927\u093E\u0928\u094D\u092F\u0947"
        );
        map.put(
                "Add photo",
                "\u092B\u094B\u091F\u094B \u091C\u094B\u0921\u093E"
        );
        map.put("Change photo", "\u092B\u094B\u091F\u094B \u092C\u0926\u0932\u093E");
        map.put(
                "Inline translation",
                "\u0907\u0928\u0932\u093E\u0907\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930"
        );
        map.put(
                "Show messages in your language",
                "\u0924\u0941\u092E\u091A\u094D\u092F\u093E \u092D\u093E\u0937\u0947\u0924 \u0938\u0902\u0926\u0947\u0936 \u0926\u093E\u0916\u0935\u093E"
        );
        // Unlike the other case pairs, Reading language and READING LANGUAGE hold different escape
        // text. An uppercase key therefore cannot be assumed to share its mixed-case partner's
        // value. Each pair has to be compared on its own before either value is changed.
        map.put(
                "Reading language",
                "\u0935\u093E\u091A\u0928\u093E\u091A\u0940 \u092D\u093E\u0937\u093E"
        );
        map.put(
                "Translate on this phone",
                "\u092F\u093E \u092B\u094B\u0928\u0935\u0930 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0915\u0930\u093E"
        );
        // Downloads automatically when needed and the later Downloads again automatically when
        // needed. differ by one word and a trailing full stop. They are separate keys, and each
        // must be matched exactly.
        map.put(
                "Downloads automatically when needed",
                "\u0906\u0935\u0936\u094D\u092F\u0915\u0924\u0947\u0928\u0941\u0938\u093E\u0930 \u0906\u092A\u094B\u0906\u092A \u0921\u093E\u0909\u0928\u0932\u094B\u0921 \u0939\u094B\u0924\u0947"
        );
        map.put(
                "Prepare translation",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0924\u092F\u093E\u0930 \u0915\u0930\u093E"
        );
        map.put(
                "Downloaded translation",
                "\u0921\u093E\u0909\u0928\u0932\u094B\u0921 \u0915\u0947\u0932\u0947\u0932\u0947 \u092D\u093E\u0937\u093E\u0902\u0924\u0930"
        );
        map.put(
                "Automatic updates",
                "\u0938\u094D\u0935\u092F\u0902\u091A\u0932\u093F\u0924 \u0905\u0926\u094D\u092F\u0924\u0928\u0947"
        );
        map.put(
                "Check for updates",
                "\u0905\u0926\u094D\u092F\u0924\u0928\u093E\u0902\u0938\u093E\u0920\u0940 \u0924\u092A\u093E\u0938\u093E"
        );
        map.put("App updates", "\u0972\u092A \u0905\u0926\u094D\u092F\u0924\u0928\u0947");
        // Google Play stays in Latin letters inside the value. The same is done with DW, Android,
        // Wi-Fi, QR, PDF and HTML in other entries: such names are embedded literally, not looked
        // up from another entry.
        map.put(
                "Managed by Google Play",
                "Google Play \u0926\u094D\u0935\u093E\u0930\u0947 \u0935\u094D\u092F\u0935\u0938\u094D\u0925\u093E\u092A\u093F\u0924"
        );
        map.put(
                "Language and setup",
                "\u092D\u093E\u0937\u093E \u0906\u0923\u093F \u0938\u0947\u091F\u0905\u092A"
        );
        map.put(
                "Messenger guide",
                "\u092E\u0947\u0938\u0947\u0902\u091C\u0930 \u092E\u093E\u0930\u094D\u0917\u0926\u0930\u094D\u0936\u0915"
        );
        map.put(
                "Admin controls",
                "\u092A\u094D\u0930\u0936\u093E\u0938\u0928 \u0928\u093F\u092F\u0902\u0924\u094D\u0930\u0923\u0947"
        );
        map.put(
                "Sign out",
                "\u0938\u093E\u0907\u0928 \u0906\u0909\u091F \u0915\u0930\u093E"
        );
        // Create your nickname has no trailing punctuation, while the next two keys end in a full
        // stop that is repeated in their values. A caller that drops or adds the full stop misses
        // the entry.
        map.put(
                "Create your nickname",
                "\u0924\u0941\u092E\u091A\u0947 \u091F\u094B\u092A\u0923\u0928\u093E\u0935 \u0924\u092F\u093E\u0930 \u0915\u0930\u093E"
        );
        map.put(
                "People can find you by email or this nickname.",
                "\u0932\u094B\u0915 \u0924\u0941\u092E\u094D\u0939\u093E\u0932\u093E \u0908\u092E\u0947\u0932 \u0915\u093F\u0902\u0935\u093E \u092F\u093E \u091F\u094B\u092A\u0923\u0928\u093E\u0935\u093E\u0928\u0947 \u0936\u094B\u0927\u0942 \u0936\u0915\u0924\u093E\u0924."
        );
        map.put(
                "Nickname saved.",
                "\u091F\u094B\u092A\u0923\u0928\u093E\u0935 \u091C\u0924\u0928 \u0915\u0947\u0932\u0947."
        );
        // These uppercase keys sit between the nickname messages and the onboarding text. Their
        // position means nothing for lookup, because HashMap keeps no insertion order. Order here
        // matters only when the same key is written twice.
        map.put("SETUP", "\u0938\u0947\u091F\u0905\u092A");
        map.put("GUIDE", "\u092E\u093E\u0930\u094D\u0917\u0926\u0930\u094D\u0936\u0915");
        map.put(
                "Start messaging",
                "\u092E\u0947\u0938\u0947\u091C\u093F\u0902\u0917 \u0938\u0941\u0930\u0942 \u0915\u0930\u093E"
        );
        map.put(
                "Messages without language walls",
                "\u092D\u093E\u0937\u0947\u091A\u094D\u092F\u093E \u092D\u093F\u0902\u0924\u0940\u0936\u093F\u0935\u093E\u092F \u0938\u0902\u0926\u0947\u0936"
        );
        // Long marketing sentences are stored whole, including the final full stop. The key acts
        // as an exact fingerprint of the English text, so any edit to the sentence elsewhere
        // detaches it from this translation.
        map.put(
                "Private conversations, groups, calls, files and updates in one calm workspace.",
                "\u090F\u0915\u093E \u0936\u093E\u0902\u0924 \u0915\u093E\u0930\u094D\u092F\u0915\u094D\u0937\u0947\u0924\u094D\u0930\u093E\u0924 \u0916\u093E\u091C\u0917\u0940 \u0938\u0902\u092D\u093E\u0937\u0923\u0947, \u0917\u091F, \u0915\u0949\u0932, \u092B\u093E\u092F\u0932\u0940 \u0906\u0923\u093F \u0905\u0926\u094D\u092F\u0924\u0928\u0947."
        );
        map.put(
                "INLINE TRANSLATION",
                "\u0907\u0928\u0932\u093E\u0907\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930"
        );
        map.put(
                "Read the message and its meaning together",
                "\u0938\u0902\u0926\u0947\u0936 \u0906\u0923\u093F \u0924\u094D\u092F\u093E\u091A\u093E \u0905\u0930\u094D\u0925 \u090F\u0915\u0924\u094D\u0930 \u0935\u093E\u091A\u093E"
        );
        // This key holds two English sentences, and its value holds two as well. The table never
        // splits text at sentence boundaries, so the shorter Original always visible entry further
        // down is unrelated to it.
        map.put(
                "The original always stays visible. Translation follows your chosen language across every chat.",
                "\u092E\u0942\u0933 \u0928\u0947\u0939\u092E\u0940 \u0926\u0943\u0936\u094D\u092F\u092E\u093E\u0928 \u0930\u093E\u0939\u0924\u0947. \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u092A\u094D\u0930\u0924\u094D\u092F\u0947\u0915 \u091A\u0945\u091F\u0935\u0930 \u0924\u0941\u092E\u094D\u0939\u0940 \u0928\u093F\u0935\u0921\u0932\u0947\u0932\u094D\u092F\u093E \u092D\u093E\u0937\u0947\u091A\u0947 \u0905\u0928\u0941\u0938\u0930\u0923 \u0915\u0930\u0924\u0947."
        );
        // Uppercase headings such as MORE THAN CHAT and YOUR INTERFACE are stored exactly as
        // written. The map does no case folding, so a heading looked up in title case finds
        // nothing.
        map.put(
                "MORE THAN CHAT",
                "\u091A\u0945\u091F \u092A\u0947\u0915\u094D\u0937\u093E \u0905\u0927\u093F\u0915"
        );
        map.put(
                "Work can stay inside the conversation",
                "\u0915\u093E\u092E \u0938\u0902\u092D\u093E\u0937\u0923\u093E\u0924 \u0930\u093E\u0939\u0942 \u0936\u0915\u0924\u0947"
        );
        map.put(
                "Share locations and media, create polls, send reusable forms, and start voice or video calls.",
                "\u0938\u094D\u0925\u093E\u0928\u0947 \u0906\u0923\u093F \u092E\u0940\u0921\u093F\u092F\u093E \u0936\u0947\u0905\u0930 \u0915\u0930\u093E, \u092E\u0924\u0926\u093E\u0928 \u0924\u092F\u093E\u0930 \u0915\u0930\u093E, \u092A\u0941\u0928\u094D\u0939\u093E \u0935\u093E\u092A\u0930\u0924\u093E \u092F\u0947\u0923\u094D\u092F\u093E\u091C\u094B\u0917\u0947 \u092B\u0949\u0930\u094D\u092E \u092A\u093E\u0920\u0935\u093E \u0906\u0923\u093F \u0935\u094D\u0939\u0949\u0907\u0938 \u0915\u093F\u0902\u0935\u093E \u0935\u094D\u0939\u093F\u0921\u093F\u0913 \u0915\u0949\u0932 \u0938\u0941\u0930\u0942 \u0915\u0930\u093E."
        );
        map.put(
                "YOUR INTERFACE",
                "\u0924\u0941\u092E\u091A\u093E \u0907\u0902\u091F\u0930\u092B\u0947\u0938"
        );
        map.put(
                "Choose the language you want to see",
                "\u0924\u0941\u092E\u094D\u0939\u093E\u0932\u093E \u092A\u0939\u093E\u092F\u091A\u0940 \u0905\u0938\u0932\u0947\u0932\u0940 \u092D\u093E\u0937\u093E \u0928\u093F\u0935\u0921\u093E"
        );
        // The value contains a copy of the Me value followed by more text. It does not refer to
        // the Me entry, so the two stay consistent only if both are edited together.
        map.put(
                "The full interface changes to your selection. You can change it later in Me.",
                "\u0938\u0902\u092A\u0942\u0930\u094D\u0923 \u0907\u0902\u091F\u0930\u092B\u0947\u0938 \u0924\u0941\u092E\u091A\u094D\u092F\u093E \u0928\u093F\u0935\u0921\u0940\u0924 \u092C\u0926\u0932\u0924\u094B. \u0924\u0941\u092E\u094D\u0939\u0940 \u0924\u0947 \u0928\u0902\u0924\u0930 \u092E\u0940 \u092E\u0927\u094D\u092F\u0947 \u092C\u0926\u0932\u0942 \u0936\u0915\u0924\u093E."
        );
        map.put(
                "READING LANGUAGE",
                "\u092D\u093E\u0937\u093E \u0935\u093E\u091A\u0924 \u0906\u0939\u0947"
        );
        // The key ends mid-phrase with the word to. The map holds no placeholder and inserts
        // nothing, so whatever completes the phrase must be joined to this value by the caller.
        map.put(
                "Translate every chat to",
                "\u092A\u094D\u0930\u0924\u094D\u092F\u0947\u0915 \u091A\u0945\u091F\u091A\u0947 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0915\u0930\u093E"
        );
        map.put(
                "Translate messages inline",
                "\u0938\u0902\u0926\u0947\u0936\u093E\u0902\u091A\u0947 \u0907\u0928\u0932\u093E\u0907\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0915\u0930\u093E"
        );
        map.put(
                "Show your language directly below the original",
                "\u0924\u0941\u092E\u091A\u0940 \u092D\u093E\u0937\u093E \u0925\u0947\u091F \u092E\u0942\u0933\u091A\u094D\u092F\u093E \u0916\u093E\u0932\u0940 \u0926\u093E\u0916\u0935\u093E"
        );
        map.put(
                "TRANSLATION",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930"
        );
        map.put(
                "Phone translation",
                "\u092B\u094B\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930"
        );
        // DW appears as ASCII at the start of the value here as well. The letters are part of the
        // literal, not a reference to the DW Translator entry.
        map.put(
                "DW prepares the languages you choose and keeps message text on your phone.",
                "DW \u0924\u0941\u092E\u094D\u0939\u0940 \u0928\u093F\u0935\u0921\u0932\u0947\u0932\u094D\u092F\u093E \u092D\u093E\u0937\u093E \u0924\u092F\u093E\u0930 \u0915\u0930\u0924\u0947 \u0906\u0923\u093F \u0938\u0902\u0926\u0947\u0936\u093E\u091A\u093E \u092E\u091C\u0915\u0942\u0930 \u0924\u0941\u092E\u091A\u094D\u092F\u093E \u092B\u094B\u0928\u0935\u0930 \u0920\u0947\u0935\u0924\u0947."
        );
        map.put(
                "Meaning checks",
                "\u092E\u094D\u0939\u0923\u091C\u0947 \u091A\u0947\u0915"
        );
        map.put("No confident guess", "\u0935\u093F\u0936\u094D\u0935\u093E\u0938\u093E\u0930\u094D\u0939 \u0905\u0902\u0926\u093E\u091C \u0928\u093E\u0939\u0940");
        map.put(
                "STAY REACHABLE",
                "\u092A\u094B\u0939\u094B\u091A\u0923\u094D\u092F\u093E\u092F\u094B\u0917\u094D\u092F \u0930\u0939\u093E"
        );
        map.put(
                "Allow messages and calls to alert you",
                "\u0924\u0941\u092E\u094D\u0939\u093E\u0932\u093E \u0938\u0924\u0930\u094D\u0915 \u0915\u0930\u0923\u094D\u092F\u093E\u0938\u093E\u0920\u0940 \u0938\u0902\u0926\u0947\u0936 \u0906\u0923\u093F \u0915\u0949\u0932\u0928\u093E \u0905\u0928\u0941\u092E\u0924\u0940 \u0926\u094D\u092F\u093E"
        );
        map.put(
                "Notifications",
                "\u0938\u0942\u091A\u0928\u093E"
        );
        map.put(
                "Reliable background alerts",
                "\u0935\u093F\u0936\u094D\u0935\u0938\u0928\u0940\u092F \u092A\u093E\u0930\u094D\u0936\u094D\u0935\u092D\u0942\u092E\u0940 \u0938\u0942\u091A\u0928\u093E"
        );
        map.put(
                "CALLS AND SHARING",
                "\u0915\u0949\u0932 \u0906\u0923\u093F \u0936\u0947\u0905\u0930\u093F\u0902\u0917"
        );
        map.put(
                "Choose what DW may use",
                "DW \u0915\u093E\u092F \u0935\u093E\u092A\u0930\u0942 \u0936\u0915\u0924\u094B \u0924\u0947 \u0928\u093F\u0935\u0921\u093E"
        );
        map.put(
                "Camera and microphone",
                "\u0915\u0945\u092E\u0947\u0930\u093E \u0906\u0923\u093F \u092E\u093E\u092F\u0915\u094D\u0930\u094B\u092B\u094B\u0928"
        );
        map.put(
                "Full-screen incoming calls",
                "\u092A\u0942\u0930\u094D\u0923-\u0938\u094D\u0915\u094D\u0930\u0940\u0928 \u0907\u0928\u0915\u092E\u093F\u0902\u0917 \u0915\u0949\u0932"
        );
        map.put(
                "Important messages on top",
                "\u0935\u0930\u091A\u0947 \u092E\u0939\u0924\u094D\u0924\u094D\u0935\u093E\u091A\u0947 \u0938\u0902\u0926\u0947\u0936"
        );
        map.put(
                "Contacts and location",
                "\u0938\u0902\u092A\u0930\u094D\u0915 \u0906\u0923\u093F \u0938\u094D\u0925\u093E\u0928"
        );
        map.put(
                "QUICK GUIDE \u00B7 CHAT",
                "\u0926\u094D\u0930\u0941\u0924 \u092E\u093E\u0930\u094D\u0917\u0926\u0930\u094D\u0936\u0915 \u00B7 \u091A\u0945\u091F"
        );
        map.put(
                "Everything starts from a conversation",
                "\u0938\u0930\u094D\u0935 \u0915\u093E\u0939\u0940 \u0938\u0902\u092D\u093E\u0937\u0923\u093E\u092A\u093E\u0938\u0942\u0928 \u0938\u0941\u0930\u0942 \u0939\u094B\u0924\u0947"
        );
        map.put(
                "QUICK GUIDE \u00B7 TRANSLATE",
                "\u0926\u094D\u0930\u0941\u0924 \u092E\u093E\u0930\u094D\u0917\u0926\u0930\u094D\u0936\u0915 \u00B7 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0915\u0930\u093E"
        );
        map.put(
                "Translation stays inline",
                "\u0905\u0928\u0941\u0935\u093E\u0926 \u0907\u0928\u0932\u093E\u0907\u0928 \u0930\u093E\u0939\u0924\u094B"
        );
        map.put(
                "QUICK GUIDE \u00B7 POLLS AND FORMS",
                "\u0926\u094D\u0930\u0941\u0924 \u092E\u093E\u0930\u094D\u0917\u0926\u0930\u094D\u0936\u0915 \u00B7 \u092E\u0924\u0926\u093E\u0928 \u0906\u0923\u093F \u092B\u0949\u0930\u094D\u092E"
        );
        map.put(
                "Ask, collect and reuse",
                "\u0935\u093F\u091A\u093E\u0930\u093E, \u0917\u094B\u0933\u093E \u0915\u0930\u093E \u0906\u0923\u093F \u092A\u0941\u0928\u094D\u0939\u093E \u0935\u093E\u092A\u0930\u093E"
        );
        map.put(
                "Chats and groups",
                "\u0917\u092A\u094D\u092A\u093E \u0906\u0923\u093F \u0917\u091F"
        );
        map.put(
                "Voice and video",
                "\u0906\u0935\u093E\u091C \u0906\u0923\u093F \u0935\u094D\u0939\u093F\u0921\u093F\u0913"
        );
        map.put(
                "Polls and forms",
                "\u092E\u0924\u0926\u093E\u0928 \u0906\u0923\u093F \u092B\u0949\u0930\u094D\u092E"
        );
        // Poll matches its uppercase twin POLL near the form-status keys, which is written with
        // lowercase hex digits. Both resolve to the same text, and New poll and Polls and forms
        // remain independent entries.
        map.put("Poll", "\u092E\u0924\u0926\u093E\u0928");
        // Form or quiz and the later Form or scored quiz differ by one word and hold different
        // values. Neither stands in for the other when one is missing.
        map.put(
                "Form or quiz",
                "\u092B\u0949\u0930\u094D\u092E \u0915\u093F\u0902\u0935\u093E \u092A\u094D\u0930\u0936\u094D\u0928\u092E\u0902\u091C\u0941\u0937\u093E"
        );
        map.put("Original always visible", "\u092E\u0942\u0933 \u0928\u0947\u0939\u092E\u0940 \u0926\u0943\u0936\u094D\u092F\u092E\u093E\u0928");
        map.put(
                "Change the default later",
                "\u0921\u0940\u092B\u0949\u0932\u094D\u091F \u0928\u0902\u0924\u0930 \u092C\u0926\u0932\u093E"
        );
        // Preparing offline translation and Lightweight translation stays active are ordinary
        // status labels. The map records no link between them, and which status applies is not
        // decided here.
        map.put(
                "Preparing offline translation",
                "\u0911\u092B\u0932\u093E\u0907\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0924\u092F\u093E\u0930 \u0915\u0930\u0924 \u0906\u0939\u0947"
        );
        map.put(
                "Lightweight translation stays active",
                "\u0939\u0932\u0915\u0947 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0938\u0915\u094D\u0930\u093F\u092F \u0930\u093E\u0939\u0924\u0947"
        );
        map.put("Forwarded", "\u092B\u0949\u0930\u0935\u0930\u094D\u0921 \u0915\u0947\u0932\u0947");
        map.put("Members", "\u0938\u0926\u0938\u094D\u092F");
        map.put("New form", "\u0928\u0935\u0940\u0928 \u092B\u0949\u0930\u094D\u092E");
        map.put(
                "Form or scored quiz",
                "\u092B\u0949\u0930\u094D\u092E \u0915\u093F\u0902\u0935\u093E \u0938\u094D\u0915\u094B\u0905\u0930 \u0915\u094D\u0935\u093F\u091D"
        );
        map.put("Results", "\u092A\u0930\u093F\u0923\u093E\u092E");
        map.put(
                "Ready to record",
                "\u0930\u0947\u0915\u0949\u0930\u094D\u0921 \u0915\u0930\u0923\u094D\u092F\u093E\u0938 \u0924\u092F\u093E\u0930 \u0906\u0939\u0947"
        );
        map.put(
                "Speaker",
                "\u0935\u0915\u094D\u0924\u093E"
        );
        map.put(
                "Subtitles",
                "\u0909\u092A\u0936\u0940\u0930\u094D\u0937\u0915\u0947"
        );
        map.put(
                "Speech will appear here",
                "\u092D\u093E\u0937\u0923 \u092F\u0947\u0925\u0947 \u0926\u093F\u0938\u0947\u0932"
        );
        map.put(
                "Type instead",
                "\u0924\u094D\u092F\u093E\u0910\u0935\u091C\u0940 \u091F\u093E\u0907\u092A \u0915\u0930\u093E"
        );
        map.put("My status", "\u092E\u093E\u091D\u0940 \u0938\u094D\u0925\u093F\u0924\u0940");
        map.put(
                "Tap to share a short update",
                "\u0932\u0939\u093E\u0928 \u0905\u092A\u0921\u0947\u091f \u0936\u0947\u0905\u0930 \u0915\u0930\u0923\u094D\u092F\u093E\u0938\u093E\u0920\u0940 \u091F\u0945\u092A \u0915\u0930\u093E"
        );
        map.put("Recent updates", "\u0905\u0932\u0940\u0915\u0921\u0940\u0932 \u0905\u0926\u094D\u092F\u0924\u0928\u0947");
        // The digits 24 are kept as ASCII in both key and value. Nothing formats or substitutes
        // the number, so changing the duration in the English text needs the same digit change in
        // the value and a new key.
        map.put(
                "Visible for 24 hours",
                "24 \u0924\u093E\u0938 \u0926\u0943\u0936\u094D\u092F\u092E\u093E\u0928"
        );
        map.put("Data service", "\u0921\u0947\u091F\u093E \u0938\u0947\u0935\u093E");
        map.put("Account access", "\u0916\u093E\u0924\u0947 \u092A\u094D\u0930\u0935\u0947\u0936");
        // The key uses a lowercase-hex escape for the separator that the quick-guide keys write in
        // uppercase hex. Because escape hex is case-insensitive, both produce the same character,
        // and callers must pass that character to match.
        map.put(
                "Passwords private \u00b7 recovery by email",
                "\u092A\u093E\u0938\u0935\u0930\u094D\u0921 \u0916\u093E\u091C\u0917\u0940 \u00b7 \u0908\u092E\u0947\u0932\u0926\u094D\u0935\u093E\u0930\u0947 \u092A\u0941\u0928\u0930\u094D\u092A\u094D\u0930\u093E\u092A\u094D\u0924\u0940"
        );
        map.put(
                "Share nearby",
                "\u091C\u0935\u0933\u092A\u093E\u0938 \u0936\u0947\u0905\u0930 \u0915\u0930\u093E"
        );
        // Wi-Fi is kept in ASCII inside this value. Each entry decides on its own whether a term
        // appears in Latin letters or in escapes, and no rule in the code enforces one choice.
        map.put(
                "Available on this Wi-Fi only",
                "\u092B\u0915\u094D\u0924 \u092F\u093E Wi-Fi \u0935\u0930 \u0909\u092A\u0932\u092C\u094D\u0927"
        );
        map.put(
                "This name follows your interface language.",
                "\u0939\u0947 \u0928\u093E\u0935 \u0924\u0941\u092E\u091A\u094D\u092F\u093E \u0907\u0902\u091F\u0930\u092B\u0947\u0938 \u092D\u093E\u0937\u0947\u091A\u0947 \u0905\u0928\u0941\u0938\u0930\u0923 \u0915\u0930\u0924\u0947."
        );
        // Android stays in ASCII in both of these values. The two keys differ in wording and are
        // looked up separately, so a screen showing either message needs its exact key.
        map.put(
                "Web model cannot run on Android",
                "\u0935\u0947\u092C \u092E\u0949\u0921\u0947\u0932 Android \u0935\u0930 \u091A\u093E\u0932\u0942 \u0936\u0915\u0924 \u0928\u093E\u0939\u0940"
        );
        map.put(
                "Compatible Android model is not available yet",
                "\u0938\u0941\u0938\u0902\u0917\u0924 Android \u092E\u0949\u0921\u0947\u0932 \u0905\u0926\u094D\u092F\u093E\u092A \u0909\u092A\u0932\u092C\u094D\u0927 \u0928\u093E\u0939\u0940"
        );
        map.put("Details", "\u0924\u092A\u0936\u0940\u0932");
        map.put(
                "Official details",
                "\u0905\u0927\u093F\u0915\u0943\u0924 \u0924\u092A\u0936\u0940\u0932"
        );
        map.put("Keep", "\u0920\u0947\u0935\u093E");
        // The whole English paragraph, three sentences long, is a single key. Editing even one
        // word or comma of the English text elsewhere stops this lookup from matching, and get
        // then returns null.
        map.put(
                "The current official TranslateGemma package is made for web browsers, not Android. DW will keep using the working phone translator automatically. A compatible local model will appear here only after it passes a real device test.",
                "\u0935\u0930\u094D\u0924\u092E\u093E\u0928 \u0905\u0927\u093F\u0915\u0943\u0924 TranslateGemma \u092A\u0945\u0915\u0947\u091C \u0935\u0947\u092C \u092C\u094D\u0930\u093E\u0909\u091D\u0930\u0938\u093E\u0920\u0940 \u092C\u0928\u0935\u0932\u0947 \u0906\u0939\u0947, Android \u0928\u093E\u0939\u0940. DW \u0915\u093E\u0930\u094D\u092F\u0930\u0924 \u092B\u094B\u0928 \u0905\u0928\u0941\u0935\u093E\u0926\u0915 \u0938\u094D\u0935\u092F\u0902\u091A\u0932\u093F\u0924\u092A\u0923\u0947 \u0935\u093E\u092A\u0930\u0924 \u0930\u093E\u0939\u0940\u0932. \u090F\u0915 \u0938\u0941\u0938\u0902\u0917\u0924 \u0938\u094D\u0925\u093E\u0928\u093F\u0915 \u092E\u0949\u0921\u0947\u0932 \u0935\u093E\u0938\u094D\u0924\u0935\u093F\u0915 \u0921\u093F\u0935\u094D\u0939\u093E\u0907\u0938 \u091A\u093E\u091A\u0923\u0940 \u0909\u0924\u094D\u0924\u0940\u0930\u094D\u0923 \u091D\u093E\u0932\u094D\u092F\u093E\u0928\u0902\u0924\u0930\u091A \u092F\u0947\u0925\u0947 \u0926\u093F\u0938\u0947\u0932."
        );
        // The figure 3.9 GB is copied as ASCII into the value. A different size in the English
        // text creates a different key, and the number inside the translation would also need
        // updating by hand.
        map.put(
                "A previous build imported the 3.9 GB web model. Android cannot run it, so DW does not use it. Remove it to recover storage; working translation continues automatically.",
                "\u092E\u093E\u0917\u0940\u0932 \u092C\u093F\u0932\u094D\u0921\u0928\u0947 3.9 GB \u0935\u0947\u092C \u092E\u0949\u0921\u0947\u0932 \u0906\u092F\u093E\u0924 \u0915\u0947\u0932\u0947. Android \u0924\u0947 \u091A\u093E\u0932\u0935\u0942 \u0936\u0915\u0924 \u0928\u093E\u0939\u0940, \u092E\u094D\u0939\u0923\u0942\u0928 DW \u0924\u0947 \u0935\u093E\u092A\u0930\u0924 \u0928\u093E\u0939\u0940. \u0938\u094D\u091F\u094B\u0930\u0947\u091C \u092A\u0941\u0928\u0930\u094D\u092A\u094D\u0930\u093E\u092A\u094D\u0924 \u0915\u0930\u0923\u094D\u092F\u093E\u0938\u093E\u0920\u0940 \u0924\u0947 \u0915\u093E\u0922\u093E; \u0915\u093E\u0930\u094D\u092F\u0930\u0924 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0906\u092A\u094B\u0906\u092A \u091A\u093E\u0932\u0942 \u0930\u093E\u0939\u0924\u0947."
        );
        map.put(
                "Tutorial",
                "\u091F\u094D\u092F\u0942\u091F\u094B\u0930\u093F\u092F\u0932"
        );
        // Communicator guide and Localized communicator name are stored alongside the parallel
        // Messenger guide and Localized messenger name entries. Both sets exist, so whichever
        // wording a screen passes resolves independently.
        map.put(
                "Communicator guide",
                "\u0915\u092E\u094D\u092F\u0941\u0928\u093F\u0915\u0947\u091F\u0930 \u092E\u093E\u0930\u094D\u0917\u0926\u0930\u094D\u0936\u0915"
        );
        map.put(
                "Localized communicator name",
                "\u0938\u094D\u0925\u093E\u0928\u093F\u0915\u0940\u0915\u0943\u0924 \u0915\u092E\u094D\u092F\u0941\u0928\u093F\u0915\u0947\u091F\u0930\u091A\u0947 \u0928\u093E\u0935"
        );
        map.put(
                "Choose the languages you want to use",
                "\u0924\u0941\u092E\u094D\u0939\u093E\u0932\u093E \u0935\u093E\u092A\u0930\u093E\u092F\u091A\u094D\u092F\u093E \u0905\u0938\u0932\u0947\u0932\u094D\u092F\u093E \u092D\u093E\u0937\u093E \u0928\u093F\u0935\u0921\u093E"
        );
        map.put(
                "Set the interface first, then choose the language used for inline translation.",
                "\u092A\u094D\u0930\u0925\u092E \u0907\u0902\u091F\u0930\u092B\u0947\u0938 \u0938\u0947\u091F \u0915\u0930\u093E, \u0928\u0902\u0924\u0930 \u0907\u0928\u0932\u093E\u0907\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930\u093E\u0938\u093E\u0920\u0940 \u0935\u093E\u092A\u0930\u0932\u0947\u0932\u0940 \u092D\u093E\u0937\u093E \u0928\u093F\u0935\u0921\u093E."
        );
        map.put(
                "Recommended models",
                "\u0936\u093F\u092B\u093E\u0930\u0938 \u0915\u0947\u0932\u0947\u0932\u0947 \u092E\u0949\u0921\u0947\u0932"
        );
        // Translation models and the singular Translation model further down have identical escape
        // text. The plural and singular keys are both needed, because the map applies no plural
        // rules.
        map.put(
                "Translation models",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u092E\u0949\u0921\u0947\u0932"
        );
        map.put(
                "Prepare selected language",
                "\u0928\u093F\u0935\u0921\u0932\u0947\u0932\u0940 \u092D\u093E\u0937\u093E \u0924\u092F\u093E\u0930 \u0915\u0930\u093E"
        );
        map.put(
                "Preparing selected language",
                "\u0928\u093F\u0935\u0921\u0932\u0947\u0932\u0940 \u092D\u093E\u0937\u093E \u0924\u092F\u093E\u0930 \u0915\u0930\u0924 \u0906\u0939\u0947"
        );
        map.put(
                "Downloads resume after interruption",
                "\u0935\u094D\u092F\u0924\u094D\u092F\u092F\u093E\u0928\u0902\u0924\u0930 \u0921\u093E\u0909\u0928\u0932\u094B\u0921 \u092A\u0941\u0928\u094D\u0939\u093E \u0938\u0941\u0930\u0942 \u0939\u094B\u0924\u093E\u0924"
        );
        // Prepare and Create, a long way apart, store identical escape text. Two English verbs can
        // share a translation here without either key knowing about the other.
        map.put("Prepare", "\u0924\u092F\u093E\u0930 \u0915\u0930\u093E");
        map.put(
                "Choose a voice for translated speech",
                "\u0905\u0928\u0941\u0935\u093E\u0926\u093F\u0924 \u092D\u093E\u0937\u0923\u093E\u0938\u093E\u0920\u0940 \u0906\u0935\u093E\u091C \u0928\u093F\u0935\u0921\u093E"
        );
        // This sentence mentions the Me screen again. Its value is an independent literal, so it
        // has to be kept in step by hand with the Me entry and the other sentences that name that
        // screen.
        map.put(
                "Only voices that can speak your selected reading language are shown here. More voices remain available in Me.",
                "\u092B\u0915\u094D\u0924 \u0924\u0941\u092E\u091A\u0940 \u0928\u093F\u0935\u0921\u0932\u0947\u0932\u0940 \u0935\u093E\u091A\u0928 \u092D\u093E\u0937\u093E \u092C\u094B\u0932\u0942 \u0936\u0915\u0923\u093E\u0930\u0947 \u0906\u0935\u093E\u091C \u092F\u0947\u0925\u0947 \u0926\u093E\u0916\u0935\u0932\u0947 \u0906\u0939\u0947\u0924. \u092E\u093E\u091D\u094D\u092F\u093E\u092E\u0927\u094D\u092F\u0947 \u0906\u0923\u0916\u0940 \u0906\u0935\u093E\u091C \u0909\u092A\u0932\u092C\u094D\u0927 \u0906\u0939\u0947\u0924."
        );
        map.put(
                "No local neural voice for this language yet",
                "\u092F\u093E \u092D\u093E\u0937\u0947\u0938\u093E\u0920\u0940 \u0905\u0926\u094D\u092F\u093E\u092A \u0915\u094B\u0923\u0924\u093E\u0939\u0940 \u0938\u094D\u0925\u093E\u0928\u093F\u0915 \u0928\u094D\u092F\u0942\u0930\u0932 \u0906\u0935\u093E\u091C \u0928\u093E\u0939\u0940"
        );
        map.put(
                "Android speech remains available when the phone provides this language.",
                "\u091C\u0947\u0935\u094D\u0939\u093E \u092B\u094B\u0928 \u0939\u0940 \u092D\u093E\u0937\u093E \u092A\u094D\u0930\u0926\u093E\u0928 \u0915\u0930\u0924\u094B \u0924\u0947\u0935\u094D\u0939\u093E Android \u092D\u093E\u0937\u0923 \u0909\u092A\u0932\u092C\u094D\u0927 \u0930\u093E\u0939\u0924\u0947."
        );
        // CALLS AND ALERTS has the same escape text as Calls and alerts further down. Both casings
        // are present because lookups are case-sensitive; neither entry is derived from the other.
        map.put(
                "CALLS AND ALERTS",
                "\u0915\u0949\u0932 \u0906\u0923\u093F \u0905\u0932\u0930\u094D\u091F"
        );
        map.put(
                "Allow only the features you use",
                "\u0924\u0941\u092E\u094D\u0939\u0940 \u0935\u093E\u092A\u0930\u0924 \u0905\u0938\u0932\u0947\u0932\u094D\u092F\u093E \u0935\u0948\u0936\u093F\u0937\u094D\u091F\u094D\u092F\u093E\u0902\u0928\u093E\u091A \u0905\u0928\u0941\u092E\u0924\u0940 \u0926\u094D\u092F\u093E"
        );
        // The value of QUICK GUIDE is exactly the leading part of the three combined quick-guide
        // values above. Those values were written out in full, so changing this one does not
        // update them.
        map.put("QUICK GUIDE", "\u0926\u094D\u0930\u0941\u0924 \u092E\u093E\u0930\u094D\u0917\u0926\u0930\u094D\u0936\u0915");
        map.put(
                "Start with one conversation",
                "\u090F\u0915\u093E \u0938\u0902\u092D\u093E\u0937\u0923\u093E\u0938\u0939 \u092A\u094D\u0930\u093E\u0930\u0902\u092D \u0915\u0930\u093E"
        );
        // Search and Explore, added much later, hold the same escape text, the second with
        // lowercase hex digits. Two keys resolve to one translated string.
        map.put("Search", "\u0936\u094B\u0927\u093E");
        map.put(
                "Communicator",
                "\u0915\u092E\u094D\u092F\u0941\u0928\u093F\u0915\u0947\u091F\u0930"
        );
        map.put(
                "Translation and voice are ready",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0906\u0923\u093F \u0906\u0935\u093E\u091C \u0924\u092F\u093E\u0930 \u0906\u0939\u0947"
        );
        // Status sentences keep their final full stops in both key and value. A caller passing the
        // sentence without its full stop misses the entry.
        map.put(
                "Translation is ready. Voice download continues.",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0924\u092F\u093E\u0930 \u0906\u0939\u0947. \u0935\u094D\u0939\u0949\u0907\u0938 \u0921\u093E\u0909\u0928\u0932\u094B\u0921 \u0938\u0941\u0930\u0942 \u0906\u0939\u0947."
        );
        map.put(
                "Translation is ready. Voice can be added on the next screen.",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0924\u092F\u093E\u0930 \u0906\u0939\u0947. \u092A\u0941\u0922\u0940\u0932 \u0938\u094D\u0915\u094D\u0930\u0940\u0928\u0935\u0930 \u0906\u0935\u093E\u091C \u091C\u094B\u0921\u0932\u093E \u091C\u093E\u090A \u0936\u0915\u0924\u094B."
        );
        map.put(
                "Testing the automatic translation flow...",
                "\u0938\u094D\u0935\u092F\u0902\u091A\u0932\u093F\u0924 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u092A\u094D\u0930\u0935\u093E\u0939\u093E\u091A\u0940 \u091A\u093E\u091A\u0923\u0940 \u0915\u0930\u0924 \u0906\u0939\u0947..."
        );
        // Failure and success messages for the translation and voice checks are plain text. The
        // map carries no severity or result code, so reacting to an outcome is left to the caller
        // that chose the key.
        map.put(
                "No healthy translation engine returned usable text.",
                "\u0915\u094B\u0923\u0924\u094D\u092F\u093E\u0939\u0940 \u0928\u093F\u0930\u094B\u0917\u0940 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0907\u0902\u091C\u093F\u0928\u0928\u0947 \u0935\u093E\u092A\u0930\u0923\u094D\u092F\u093E\u092F\u094B\u0917\u094D\u092F \u092E\u091C\u0915\u0942\u0930 \u092A\u0930\u0924 \u0915\u0947\u0932\u093E \u0928\u093E\u0939\u0940."
        );
        map.put(
                "Checking the selected voice...",
                "\u0928\u093F\u0935\u0921\u0932\u0947\u0932\u093E \u0906\u0935\u093E\u091C \u0924\u092A\u093E\u0938\u0924 \u0906\u0939\u0947..."
        );
        map.put(
                "Voice passed.",
                "\u0906\u0935\u093E\u091C \u092A\u093E\u0938 \u091D\u093E\u0932\u093E."
        );
        map.put(
                "No voice is ready for this language.",
                "\u092F\u093E \u092D\u093E\u0937\u0947\u0938\u093E\u0920\u0940 \u0915\u094B\u0923\u0924\u093E\u0939\u0940 \u0906\u0935\u093E\u091C \u0924\u092F\u093E\u0930 \u0928\u093E\u0939\u0940."
        );
        // Recommended for ends in a preposition, like Translate to and Translate every chat to.
        // The map returns only the fragment and does no interpolation, so anything that follows is
        // joined by the caller.
        map.put(
                "Recommended for",
                "\u0938\u093E\u0920\u0940 \u0936\u093F\u092B\u093E\u0930\u0938 \u0915\u0947\u0932\u0940 \u0906\u0939\u0947"
        );
        map.put("Begin", "\u0938\u0941\u0930\u0941\u0935\u093E\u0924 \u0915\u0930\u093E");
        map.put(
                "Skip for now",
                "\u0906\u0924\u093E\u0938\u093E\u0920\u0940 \u0935\u0917\u0933\u093E"
        );
        map.put(
                "Skip tutorial",
                "\u091F\u094D\u092F\u0942\u091F\u094B\u0930\u093F\u092F\u0932 \u0935\u0917\u0933\u093E"
        );
        map.put(
                "Communication, understood",
                "\u0938\u0902\u0935\u093E\u0926, \u0938\u092E\u091C\u0932\u0947"
        );
        map.put(
                "Messages, live speech and calls in the language each person chooses.",
                "\u092A\u094D\u0930\u0924\u094D\u092F\u0947\u0915 \u0935\u094D\u092F\u0915\u094D\u0924\u0940\u0928\u0947 \u0928\u093F\u0935\u0921\u0932\u0947\u0932\u094D\u092F\u093E \u092D\u093E\u0937\u0947\u0924 \u0938\u0902\u0926\u0947\u0936, \u0925\u0947\u091F \u092D\u093E\u0937\u0923 \u0906\u0923\u093F \u0915\u0949\u0932."
        );
        map.put(
                "Messages keep their original meaning",
                "\u0938\u0902\u0926\u0947\u0936 \u0924\u094D\u092F\u093E\u0902\u091A\u093E \u092E\u0942\u0933 \u0905\u0930\u094D\u0925 \u0920\u0947\u0935\u0924\u093E\u0924"
        );
        map.put(
                "Live speech becomes readable subtitles",
                "\u0925\u0947\u091F \u092D\u093E\u0937\u0923 \u0935\u093E\u091A\u0928\u0940\u092F \u0909\u092A\u0936\u0940\u0930\u094D\u0937\u0915\u0947 \u092C\u0928\u0924\u0947"
        );
        map.put(
                "Calls and teamwork stay in one place",
                "\u0915\u0949\u0932 \u0906\u0923\u093F \u091F\u0940\u092E\u0935\u0930\u094D\u0915 \u090F\u0915\u093E\u091A \u0920\u093F\u0915\u093E\u0923\u0940 \u0930\u093E\u0939\u0924\u093E\u0924"
        );
        map.put(
                "Choose how DW speaks to you",
                "DW \u0924\u0941\u092E\u091A\u094D\u092F\u093E\u0936\u0940 \u0915\u0938\u0947 \u092C\u094B\u0932\u0924\u094B \u0924\u0947 \u0928\u093F\u0935\u0921\u093E"
        );
        map.put(
                "The first wheel changes the app. The second sets the language shown below every message.",
                "\u092A\u0939\u093F\u0932\u0947 \u091A\u093E\u0915 \u0972\u092A \u092C\u0926\u0932\u0924\u0947. \u0926\u0941\u0938\u0930\u093E \u092A\u094D\u0930\u0924\u094D\u092F\u0947\u0915 \u0938\u0902\u0926\u0947\u0936\u093E\u091A\u094D\u092F\u093E \u0916\u093E\u0932\u0940 \u0926\u0930\u094D\u0936\u0935\u093F\u0932\u0947\u0932\u0940 \u092D\u093E\u0937\u093E \u0938\u0947\u091F \u0915\u0930\u0924\u094B."
        );
        // Uppercase section headings such as TRANSLATE MESSAGES TO and PREPARE FOR OFFLINE USE are
        // distinct from any title-case entries with similar wording. Case-sensitive matching means
        // only the exact uppercase form hits.
        map.put(
                "TRANSLATE MESSAGES TO",
                "\u0935\u0930\u0940\u0932 \u0938\u0902\u0926\u0947\u0936\u093E\u0902\u091A\u0947 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0915\u0930\u093E"
        );
        map.put(
                "PREPARE FOR OFFLINE USE",
                "\u0911\u092B\u0932\u093E\u0907\u0928 \u0935\u093E\u092A\u0930\u093E\u0938\u093E\u0920\u0940 \u0924\u092F\u093E\u0930 \u0935\u094D\u0939\u093E"
        );
        map.put(
                "Translation and spoken output",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0906\u0923\u093F \u0938\u094D\u092A\u094B\u0915\u0928 \u0906\u0909\u091F\u092A\u0941\u091F"
        );
        map.put(
                "Choose Wi-Fi or mobile data. Interrupted downloads resume automatically.",
                "\u0935\u093E\u092F-\u092B\u093E\u092F \u0915\u093F\u0902\u0935\u093E \u092E\u094B\u092C\u093E\u0907\u0932 \u0921\u0947\u091F\u093E \u0928\u093F\u0935\u0921\u093E. \u0935\u094D\u092F\u0924\u094D\u092F\u092F \u0906\u0932\u0947\u0932\u0947 \u0921\u093E\u0909\u0928\u0932\u094B\u0921 \u0906\u092A\u094B\u0906\u092A \u092A\u0941\u0928\u094D\u0939\u093E \u0938\u0941\u0930\u0942 \u0939\u094B\u0924\u093E\u0924."
        );
        map.put(
                "Downloads continue safely after interruption. Manage them later in Me.",
                "\u0935\u094D\u092F\u0924\u094D\u092F\u092F\u093E\u0928\u0902\u0924\u0930 \u0921\u093E\u0909\u0928\u0932\u094B\u0921 \u0938\u0941\u0930\u0915\u094D\u0937\u093F\u0924\u092A\u0923\u0947 \u0938\u0941\u0930\u0942 \u0930\u093E\u0939\u0924\u093E\u0924. \u0924\u094D\u092F\u093E\u0902\u0928\u093E \u0928\u0902\u0924\u0930 \u092E\u0940 \u092E\u0927\u094D\u092F\u0947 \u0935\u094D\u092F\u0935\u0938\u094D\u0925\u093E\u092A\u093F\u0924 \u0915\u0930\u093E."
        );
        // ONE-MINUTE WALKTHROUGH and the title-case One-minute walkthrough a few entries later
        // share identical escape text. Both keys exist so that either casing resolves.
        map.put(
                "ONE-MINUTE WALKTHROUGH",
                "\u090F\u0915 \u092E\u093F\u0928\u093F\u091F \u0935\u0949\u0915\u0925\u094D\u0930\u0942"
        );
        map.put(
                "See one complete conversation",
                "\u090F\u0915 \u0938\u0902\u092A\u0942\u0930\u094D\u0923 \u0938\u0902\u092D\u093E\u0937\u0923 \u092A\u0939\u093E"
        );
        map.put(
                "Five short scenes move from a message to translation, a call, private voice and team tools.",
                "\u092A\u093E\u091A \u0932\u0939\u093E\u0928 \u0926\u0943\u0936\u094D\u092F\u0947 \u0938\u0902\u0926\u0947\u0936\u093E\u0924\u0942\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930, \u0915\u0949\u0932, \u0916\u093E\u091C\u0917\u0940 \u0906\u0935\u093E\u091C \u0906\u0923\u093F \u091F\u0940\u092E \u091F\u0942\u0932\u094D\u0938\u0935\u0930 \u091C\u093E\u0924\u093E\u0924."
        );
        map.put(
                "First-time setup",
                "\u092A\u094D\u0930\u0925\u092E\u091A \u0938\u0947\u091F\u0905\u092A"
        );
        map.put(
                "One-minute walkthrough",
                "\u090F\u0915 \u092E\u093F\u0928\u093F\u091F \u0935\u0949\u0915\u0925\u094D\u0930\u0942"
        );
        map.put(
                "Languages, offline tools, notifications and calls",
                "\u092D\u093E\u0937\u093E, \u0911\u092B\u0932\u093E\u0907\u0928 \u0938\u093E\u0927\u0928\u0947, \u0938\u0942\u091A\u0928\u093E \u0906\u0923\u093F \u0915\u0949\u0932"
        );
        map.put(
                "Messages, translation, calls, voice, polls and forms",
                "\u0938\u0902\u0926\u0947\u0936, \u092D\u093E\u0937\u093E\u0902\u0924\u0930, \u0915\u0949\u0932, \u0906\u0935\u093E\u091C, \u092E\u0924\u0926\u093E\u0928 \u0906\u0923\u093F \u092B\u0949\u0930\u094D\u092E"
        );
        // The question mark is part of both key and value. Dialog titles phrased as questions must
        // be looked up with the mark included.
        map.put(
                "Finish setup later?",
                "\u0938\u0947\u091F\u0905\u092A \u0928\u0902\u0924\u0930 \u092A\u0942\u0930\u094D\u0923 \u0915\u0930\u093E\u092F\u091A\u0947?"
        );
        map.put(
                "Open Me, then First-time setup to choose languages, models, voices, notifications and call access.",
                "\u0913\u092A\u0928 \u092E\u0940, \u0928\u0902\u0924\u0930 \u092D\u093E\u0937\u093E, \u092E\u0949\u0921\u0947\u0932, \u0906\u0935\u093E\u091C, \u0938\u0942\u091A\u0928\u093E \u0906\u0923\u093F \u0915\u0949\u0932 \u090D\u0915\u094D\u0938\u0947\u0938 \u0928\u093F\u0935\u0921\u0923\u094D\u092F\u093E\u0938\u093E\u0920\u0940 \u092A\u094D\u0930\u0925\u092E\u091A \u0938\u0947\u091F\u0905\u092A."
        );
        map.put(
                "Continue setup",
                "\u0938\u0947\u091F\u0905\u092A \u0938\u0941\u0930\u0942 \u0920\u0947\u0935\u093E"
        );
        map.put(
                "DW follows silent mode and asks for each permission only for its stated purpose.",
                "DW \u092E\u0942\u0915 \u092E\u094B\u0921 \u092B\u0949\u0932\u094B \u0915\u0930\u0924\u0947 \u0906\u0923\u093F \u092A\u094D\u0930\u0924\u094D\u092F\u0947\u0915 \u092A\u0930\u0935\u093E\u0928\u0917\u0940 \u092B\u0915\u094D\u0924 \u0924\u094D\u092F\u093E\u091A\u094D\u092F\u093E \u0928\u092E\u0942\u0926 \u0909\u0926\u094D\u0926\u0947\u0936\u093E\u0938\u093E\u0920\u0940 \u0935\u093F\u091A\u093E\u0930\u0924\u0947."
        );
        map.put(
                "A translated conversation",
                "\u0905\u0928\u0941\u0935\u093E\u0926\u093F\u0924 \u0938\u0902\u092D\u093E\u0937\u0923"
        );
        map.put(
                "Search by name, email or @nickname, then keep the original and translation together.",
                "\u0928\u093E\u0935, \u0908\u092E\u0947\u0932 \u0915\u093F\u0902\u0935\u093E @\u091F\u094B\u092A\u0923\u0928\u093E\u0935\u093E\u0928\u0947 \u0936\u094B\u0927\u093E, \u0928\u0902\u0924\u0930 \u092E\u0942\u0933 \u0906\u0923\u093F \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u090F\u0915\u0924\u094D\u0930 \u0920\u0947\u0935\u093E."
        );
        map.put(
                "Two people, two languages",
                "\u0926\u094B\u0928 \u0932\u094B\u0915, \u0926\u094B\u0928 \u092D\u093E\u0937\u093E"
        );
        map.put(
                "The translator listens continuously and remembers the speaker and subtitle languages.",
                "\u0905\u0928\u0941\u0935\u093E\u0926\u0915 \u0938\u0924\u0924 \u0910\u0915\u0924\u094B \u0906\u0923\u093F \u0938\u094D\u092A\u0940\u0915\u0930 \u0906\u0923\u093F \u0909\u092A\u0936\u0940\u0930\u094D\u0937\u0915 \u092D\u093E\u0937\u093E \u0932\u0915\u094D\u0937\u093E\u0924 \u0920\u0947\u0935\u0924\u094B."
        );
        map.put(
                "Calls with live subtitles",
                "\u0925\u0947\u091F \u0909\u092A\u0936\u0940\u0930\u094D\u0937\u0915\u093E\u0902\u0938\u0939 \u0915\u0949\u0932"
        );
        map.put(
                "Choose the speaker language before or during a call. The other person receives the mirrored language pair.",
                "\u0915\u0949\u0932 \u0915\u0930\u0923\u094D\u092F\u093e\u092a\u0942\u0930\u094d\u0935\u0940 \u0915\u093f\u0902\u0935\u093e \u0926\u0930\u092e\u094d\u092f\u093e\u0928 \u0938\u094d\u092a\u0940\u0915\u0930 \u092d\u093e\u0937\u093e \u0928\u093f\u0935\u0921\u093e. \u0926\u0941\u0938\u0931\u094d\u092f\u093e \u0935\u094d\u092f\u0915\u094d\u0924\u0940\u0932\u093e \u092e\u093f\u0930\u0930 \u0915\u0947\u0932\u0947\u0932\u0940 \u092d\u093e\u0937\u093e \u091c\u094b\u0921\u0940 \u092e\u093f\u0933\u0924\u0947."
        );
        // AI is embedded in ASCII at the end of the value. Embedded Latin tokens like this one are
        // copied, never translated, by this table.
        map.put(
                "Private AI on your phone",
                "\u0924\u0941\u092E\u091A\u094D\u092F\u093E \u092B\u094B\u0928\u0935\u0930 \u0916\u093E\u091C\u0917\u0940 AI"
        );
        map.put(
                "Downloaded translation and neural voices run locally. My voice is used only when its cloned engine is verified.",
                "\u0921\u093E\u0909\u0928\u0932\u094B\u0921 \u0915\u0947\u0932\u0947\u0932\u0947 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0906\u0923\u093F \u0928\u094D\u092F\u0942\u0930\u0932 \u0935\u094D\u0939\u0949\u0908\u0938 \u0938\u094D\u0925\u093E\u0928\u093F\u0915 \u092A\u093E\u0924\u0933\u0940\u0935\u0930 \u091A\u093E\u0932\u0924\u093E\u0924. \u091C\u0947\u0935\u094D\u0939\u093E \u0924\u094D\u092F\u093E\u091A\u0947 \u0915\u094D\u0932\u094B\u0928 \u0915\u0947\u0932\u0947\u0932\u0947 \u0907\u0902\u091C\u093F\u0928 \u092A\u0921\u0924\u093E\u0933\u0932\u0947 \u091C\u093E\u0924\u0947 \u0924\u0947\u0935\u094D\u0939\u093E\u091A \u092E\u093E\u091D\u093E \u0906\u0935\u093E\u091C \u0935\u093E\u092A\u0930\u0932\u093E \u091C\u093E\u0924\u094B."
        );
        map.put(
                "Polls, forms and settings",
                "\u092E\u0924\u0926\u093E\u0928, \u092B\u0949\u0930\u094D\u092E \u0906\u0923\u093F \u0938\u0947\u091F\u093F\u0902\u0917\u094D\u091C"
        );
        // The plus sign appears literally in key and value, so the symbol in the translated hint
        // still matches the icon text.
        map.put(
                "Open + in a chat for files, location, polls, forms and quizzes. Results remain reusable.",
                "\u092B\u093E\u0907\u0932, \u0938\u094D\u0925\u093E\u0928, \u092E\u0924\u0926\u093E\u0928, \u092B\u0949\u0930\u094D\u092E \u0906\u0923\u093F \u0915\u094D\u0935\u093F\u091D\u0938\u093E\u0920\u0940 \u091A\u0945\u091F\u092E\u0927\u094D\u092F\u0947 + \u0909\u0918\u0921\u093E. \u092A\u0930\u093F\u0923\u093E\u092E \u092A\u0941\u0928\u094D\u0939\u093E \u0935\u093E\u092A\u0930\u0923\u094D\u092F\u093E\u092F\u094B\u0917\u094D\u092F \u0930\u093E\u0939\u0924\u093E\u0924."
        );
        map.put(
                "Replay or finish setup later",
                "\u0928\u0902\u0924\u0930 \u092A\u0941\u0928\u094D\u0939\u093E \u092A\u094D\u0932\u0947 \u0915\u0930\u093E \u0915\u093F\u0902\u0935\u093E \u0938\u0947\u091F\u0905\u092A \u092A\u0942\u0930\u094D\u0923 \u0915\u0930\u093E"
        );
        map.put(
                "Open Me, then One-minute walkthrough or First-time setup.",
                "\u0913\u092A\u0928 \u092E\u0940, \u0928\u0902\u0924\u0930 \u0935\u0928-\u092E\u093F\u0928\u093F\u091F \u0935\u0949\u0915\u0925\u094D\u0930\u0942 \u0915\u093F\u0902\u0935\u093E \u092A\u094D\u0930\u0925\u092E-\u0935\u0947\u0933 \u0938\u0947\u091F\u0905\u092A."
        );
        // Translation model holds the same escape text as the plural Translation models above.
        // Keeping both keys is what lets either form resolve.
        map.put(
                "Translation model",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u092E\u0949\u0921\u0947\u0932"
        );
        map.put(
                "Ready on this phone",
                "\u092F\u093E \u092B\u094B\u0928\u0935\u0930 \u0924\u092F\u093E\u0930 \u0906\u0939\u0947"
        );
        map.put(
                "Neural voice",
                "\u0928\u094D\u092F\u0942\u0930\u0932 \u0906\u0935\u093E\u091C"
        );
        map.put("My voice", "\u092E\u093E\u091D\u093E \u0906\u0935\u093E\u091C");
        // English and Chinese appear here only as words inside a sentence. The standalone
        // language-name keys near the end of the block are separate entries, and this value does
        // not use them.
        map.put(
                "Choose separately for English or Chinese",
                "\u0907\u0902\u0917\u094D\u0930\u091C\u0940 \u0915\u093F\u0902\u0935\u093E \u091A\u0940\u0928\u0940 \u0938\u093E\u0920\u0940 \u0938\u094D\u0935\u0924\u0902\u0924\u094D\u0930\u092A\u0923\u0947 \u0928\u093F\u0935\u0921\u093E"
        );
        map.put(
                "Scored form",
                "\u0938\u094D\u0915\u094B\u0905\u0930 \u0915\u0947\u0932\u0947\u0932\u093E \u092B\u0949\u0930\u094D\u092E"
        );
        // PDF and HTML stay in ASCII inside the value. Export format names pass through unchanged
        // rather than being escaped.
        map.put(
                "Save as PDF or HTML",
                "PDF \u0915\u093F\u0902\u0935\u093E HTML \u092E\u094D\u0939\u0923\u0942\u0928 \u0938\u0947\u0935\u094D\u0939 \u0915\u0930\u093E"
        );
        map.put("Send message", "\u0938\u0902\u0926\u0947\u0936 \u092A\u093E\u0920\u0935\u093E");
        map.put(
                "Send options and attachments",
                "\u092A\u0930\u094D\u092F\u093E\u092F \u0906\u0923\u093F \u0938\u0902\u0932\u0917\u094D\u0928\u0915 \u092A\u093E\u0920\u0935\u093E"
        );
        // Open send options and Close send options are stored separately from the combined Send
        // options and attachments label. A toggle label comes from whichever key the caller picks.
        map.put(
                "Open send options",
                "\u092A\u093E\u0920\u0935\u0923\u094d\u092F\u093E\u091A\u0947 \u092A\u0930\u094D\u092F\u093E\u092F \u0909\u0918\u0921\u093E"
        );
        map.put(
                "Close send options",
                "\u092A\u093E\u0920\u0935\u0923\u094d\u092F\u093E\u091A\u0947 \u092A\u0930\u094D\u092F\u093E\u092F \u092C\u0902\u0926 \u0915\u0930\u093E"
        );
        map.put(
                "Swap languages",
                "\u092D\u093E\u0937\u093E\u0902\u091A\u0940 \u0905\u0926\u0932\u093E\u092C\u0926\u0932 \u0915\u0930\u093E"
        );
        map.put(
                "Spoken translation off",
                "\u092C\u094B\u0932\u0932\u0947\u0932\u0947 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u092C\u0902\u0926"
        );
        map.put(
                "Start a new call",
                "\u0928\u0935\u0940\u0928 \u0915\u0949\u0932 \u0938\u0941\u0930\u0942 \u0915\u0930\u093E"
        );
        map.put(
                "Refresh calls",
                "\u0915\u0949\u0932 \u0930\u093F\u092B\u094D\u0930\u0947\u0936 \u0915\u0930\u093E"
        );
        map.put(
                "Refresh status",
                "\u0938\u094D\u0925\u093F\u0924\u0940 \u0930\u093F\u092B\u094D\u0930\u0947\u0936 \u0915\u0930\u093E"
        );
        map.put(
                "Status options",
                "\u0938\u094D\u0925\u093F\u0924\u0940 \u092A\u0930\u094D\u092F\u093E\u092F"
        );
        // QR stays in ASCII in the values of My contact QR, Scan contact QR and the later Share
        // contact QR. All three are independent keys.
        map.put(
                "My contact QR",
                "\u092E\u093E\u091D\u093E \u0938\u0902\u092A\u0930\u094D\u0915 QR"
        );
        map.put(
                "Scan contact QR",
                "\u0938\u0902\u092A\u0930\u094D\u0915 QR \u0938\u094D\u0915\u0945\u0928 \u0915\u0930\u093E"
        );
        map.put("Saved messages", "\u091C\u0924\u0928 \u0915\u0947\u0932\u0947\u0932\u0947 \u0938\u0902\u0926\u0947\u0936");
        map.put(
                "Localized messenger name",
                "\u0938\u094D\u0925\u093E\u0928\u093F\u0915\u0940\u0915\u0943\u0924 \u0938\u0902\u0926\u0947\u0936\u0935\u093E\u0939\u0915 \u0928\u093E\u0935"
        );
        map.put(
                "Country calling code",
                "\u0926\u0947\u0936 \u0915\u0949\u0932\u093F\u0902\u0917 \u0915\u094B\u0921"
        );
        map.put(
                "Phone number without country code",
                "\u0926\u0947\u0936\u093E\u091A\u094D\u092F\u093E \u0915\u094B\u0921\u0936\u093F\u0935\u093E\u092F \u092B\u094B\u0928 \u0928\u0902\u092C\u0930"
        );
        // These single-word action keys are capitalized. Java String keys are case-sensitive, so
        // add or ADD in lowercase or uppercase gets null.
        map.put("Add", "\u0972\u0921");
        map.put("Create", "\u0924\u092F\u093E\u0930 \u0915\u0930\u093E");
        map.put("Update", "\u0905\u092A\u0921\u0947\u091F \u0915\u0930\u093E");
        map.put("Remove", "\u0915\u093E\u0922\u093E");
        map.put("Leave", "\u0938\u094B\u0921\u093E");
        map.put("Invite", "\u0906\u092E\u0902\u0924\u094D\u0930\u093F\u0924 \u0915\u0930\u093E");
        map.put("Delete", "\u0939\u091F\u0935\u093E");
        map.put("Automatic", "\u0938\u094D\u0935\u092F\u0902\u091A\u0932\u093F\u0924");
        // Forward shares its value with Continue and Next, while Forwarded and Forward to
        // elsewhere hold different text. Choosing the wrong key gives a valid but different
        // translation, not an error.
        map.put("Forward", "\u092A\u0941\u0922\u0947");
        map.put("Share", "\u0936\u0947\u0905\u0930 \u0915\u0930\u093E");
        map.put("Stop", "\u0925\u093E\u0902\u092C\u093E");
        map.put("Export", "\u0928\u093F\u0930\u094D\u092F\u093E\u0924 \u0915\u0930\u093E");
        map.put("Approve", "\u092E\u0902\u091C\u0942\u0930 \u0915\u0930\u093E");
        map.put("Disable", "\u0905\u0915\u094D\u0937\u092E \u0915\u0930\u093E");
        map.put("Sync", "\u0938\u093F\u0902\u0915");
        map.put("Cloud", "\u0922\u0917");
        map.put("Nearby", "\u091C\u0935\u0933\u092A\u093E\u0938");
        map.put("Import", "\u0906\u092F\u093E\u0924 \u0915\u0930\u093E");
        map.put(
                "Use for all chats",
                "\u0938\u0930\u094D\u0935 \u091A\u0945\u091F\u0938\u093E\u0920\u0940 \u0935\u093E\u092A\u0930\u093E"
        );
        map.put(
                "Open settings",
                "\u0938\u0947\u091F\u093F\u0902\u0917\u094D\u091C \u0909\u0918\u0921\u093E"
        );
        map.put(
                "Choose photo",
                "\u092B\u094B\u091F\u094B \u0928\u093F\u0935\u0921\u093E"
        );
        map.put(
                "Not now",
                "\u0906\u0924\u093E \u0928\u093E\u0939\u0940"
        );
        map.put(
                "Start recording",
                "\u0930\u0947\u0915\u0949\u0930\u094D\u0921\u093F\u0902\u0917 \u0938\u0941\u0930\u0942 \u0915\u0930\u093E"
        );
        map.put(
                "Send voice note",
                "\u0935\u094D\u0939\u0949\u0907\u0938 \u0928\u094B\u091F \u092A\u093E\u0920\u0935\u093E"
        );
        map.put("Translate", "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0915\u0930\u093E");
        map.put("Voice", "\u0906\u0935\u093E\u091C");
        map.put("Video", "\u0935\u094D\u0939\u093F\u0921\u093F\u0913");
        map.put(
                "Retry",
                "\u092A\u0941\u0928\u094D\u0939\u093E \u092A\u094D\u0930\u092F\u0924\u094D\u0928 \u0915\u0930\u093E"
        );
        map.put("Copy", "\u0915\u0949\u092A\u0940 \u0915\u0930\u093E");
        map.put(
                "Edit",
                "\u0938\u0902\u092A\u093E\u0926\u093F\u0924 \u0915\u0930\u093E"
        );
        // Delete for everyone and the later Delete for everyone? differ only by the question mark.
        // Both entries exist, and each matches only its own punctuation.
        map.put(
                "Delete for everyone",
                "\u092A\u094D\u0930\u0924\u094D\u092F\u0947\u0915\u093E\u0938\u093E\u0920\u0940 \u0939\u091F\u0935\u093E"
        );
        map.put(
                "Automatic translation",
                "\u0938\u094D\u0935\u092F\u0902\u091A\u0932\u093F\u0924 \u092D\u093E\u0937\u093E\u0902\u0924\u0930"
        );
        map.put(
                "Show translations inline",
                "\u092D\u093E\u0937\u093E\u0902\u0924\u0930\u0947 \u0907\u0928\u0932\u093E\u0907\u0928 \u0926\u093E\u0916\u0935\u093E"
        );
        map.put(
                "Translate messages on this phone",
                "\u092F\u093E \u092B\u094B\u0928\u0935\u0930\u0940\u0932 \u0938\u0902\u0926\u0947\u0936\u093E\u0902\u091A\u0947 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0915\u0930\u093E"
        );
        map.put(
                "Calls and message alerts",
                "\u0915\u0949\u0932 \u0906\u0923\u093F \u0938\u0902\u0926\u0947\u0936 \u0938\u0942\u091A\u0928\u093E"
        );
        map.put(
                "Rings unless your phone is silent",
                "\u0924\u0941\u092E\u091A\u093E \u092B\u094B\u0928 \u0938\u093E\u092F\u0932\u0947\u0902\u091F \u0905\u0938\u0932\u094D\u092F\u093E\u0936\u093F\u0935\u093E\u092F \u0930\u093F\u0902\u0917 \u0935\u093E\u091C\u0924\u0947"
        );
        map.put(
                "Calls and alerts",
                "\u0915\u0949\u0932 \u0906\u0923\u093F \u0905\u0932\u0930\u094D\u091F"
        );
        map.put(
                "Open over the lock screen",
                "\u0932\u0949\u0915 \u0938\u094D\u0915\u094D\u0930\u0940\u0928\u0935\u0930 \u0909\u0918\u0921\u093E"
        );
        map.put(
                "Show flagged messages above other apps",
                "\u0907\u0924\u0930 \u0972\u092A\u094D\u0938\u091A\u094D\u092F\u093E \u0935\u0930 \u092B\u094D\u0932\u0945\u0917 \u0915\u0947\u0932\u0947\u0932\u0947 \u0938\u0902\u0926\u0947\u0936 \u0926\u0930\u094D\u0936\u0935\u093E"
        );
        map.put(
                "App permissions",
                "\u0972\u092A \u092A\u0930\u0935\u093E\u0928\u0917\u094D\u092F\u093E"
        );
        map.put(
                "Microphone, camera, contacts, and alerts",
                "\u092E\u093E\u092F\u0915\u094D\u0930\u094B\u092B\u094B\u0928, \u0915\u0945\u092E\u0947\u0930\u093E, \u0938\u0902\u092A\u0930\u094D\u0915 \u0906\u0923\u093F \u0938\u0942\u091A\u0928\u093E"
        );
        map.put(
                "Location sharing",
                "\u0938\u094D\u0925\u093E\u0928 \u0936\u0947\u0905\u0930\u093F\u0902\u0917"
        );
        map.put(
                "Send only when you choose",
                "\u0924\u0941\u092E\u094D\u0939\u0940 \u0928\u093F\u0935\u0921\u0924\u093E \u0924\u0947\u0935\u094D\u0939\u093E\u091A \u092A\u093E\u0920\u0935\u093E"
        );
        map.put(
                "Privacy",
                "\u0917\u094B\u092A\u0928\u0940\u092F\u0924\u093E"
        );
        map.put(
                "Android confirms each installation",
                "Android \u092A\u094D\u0930\u0924\u094D\u092F\u0947\u0915 \u0907\u0902\u0938\u094D\u091F\u0949\u0932\u0947\u0936\u0928\u091A\u0940 \u092A\u0941\u0937\u094D\u091F\u0940 \u0915\u0930\u0924\u0947"
        );
        map.put(
                "Interface, translation, and permissions",
                "\u0907\u0902\u091F\u0930\u092B\u0947\u0938, \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0906\u0923\u093F \u092A\u0930\u0935\u093E\u0928\u0917\u094D\u092F\u093E"
        );
        map.put(
                "Replay the short tutorial",
                "\u0932\u0939\u093E\u0928 \u091F\u094D\u092F\u0942\u091F\u094B\u0930\u093F\u092F\u0932 \u092A\u0941\u0928\u094D\u0939\u093E \u092A\u094D\u0932\u0947 \u0915\u0930\u093E"
        );
        map.put(
                "Users, data service, and diagnostics",
                "\u0935\u093E\u092A\u0930\u0915\u0930\u094D\u0924\u0947, \u0921\u0947\u091F\u093E \u0938\u0947\u0935\u093E \u0906\u0923\u093F \u0928\u093F\u0926\u093E\u0928"
        );
        map.put("App", "\u0972\u092A");
        map.put(
                "Storage and high-accuracy options",
                "\u0938\u094D\u091F\u094B\u0930\u0947\u091C \u0906\u0923\u093F \u0909\u091A\u094D\u091A-\u0905\u091A\u0942\u0915\u0924\u093E \u092A\u0930\u094D\u092F\u093E\u092F"
        );
        map.put(
                "Keep message and call alerts active",
                "\u0938\u0902\u0926\u0947\u0936 \u0906\u0923\u093F \u0915\u0949\u0932 \u0905\u0932\u0930\u094D\u091F \u0938\u0915\u094D\u0930\u093F\u092F \u0920\u0947\u0935\u093E"
        );
        map.put(
                "Allow incoming calls to open full screen",
                "\u0907\u0928\u0915\u092e\u093f\u0902\u0917 \u0915\u0949\u0932\u094d\u0938\u0928\u093e \u092a\u0942\u0930\u094d\u0923 \u0938\u094d\u0915\u094d\u0930\u0940\u0928 \u0909\u0918\u0921\u0923\u094d\u092f\u093e\u0938 \u0905\u0928\u0941\u092e\u0924\u0940 \u0926\u094d\u092f\u093e"
        );
        map.put(
                "Show important messages above other apps",
                "\u0907\u0924\u0930 \u0972\u092A\u094D\u0938\u091A\u094D\u092F\u093E \u0935\u0930 \u092E\u0939\u0924\u094D\u0924\u094D\u0935\u093E\u091A\u0947 \u0938\u0902\u0926\u0947\u0936 \u0926\u0930\u094D\u0936\u0935\u093E"
        );
        map.put(
                "Allow location sharing",
                "\u0938\u094D\u0925\u093E\u0928 \u0936\u0947\u0905\u0930\u093F\u0902\u0917\u0932\u093E \u0905\u0928\u0941\u092E\u0924\u0940 \u0926\u094D\u092F\u093E"
        );
        map.put(
                "Download verified app updates automatically",
                "\u0938\u0924\u094D\u092F\u093E\u092A\u093F\u0924 \u0972\u092A \u0905\u0926\u094D\u092F\u0924\u0928\u0947 \u0938\u094D\u0935\u092F\u0902\u091A\u0932\u093F\u0924\u092A\u0923\u0947 \u0921\u093E\u0909\u0928\u0932\u094B\u0921 \u0915\u0930\u093E"
        );
        // From here down, long keys are written as single-line put calls. The one-line layout
        // changes nothing about how the entries are stored or looked up.
        map.put("Translation storage", "\u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0938\u094D\u091F\u094B\u0930\u0947\u091C");
        map.put("Default message language", "\u0921\u0940\u092B\u0949\u0932\u094D\u091F \u0938\u0902\u0926\u0947\u0936 \u092D\u093E\u0937\u093E");
        map.put("Translate all chats to", "\u0938\u0930\u094D\u0935 \u091A\u0945\u091F\u094D\u0938 \u092F\u093E\u092E\u0927\u094D\u092F\u0947 \u092D\u093E\u0937\u093E\u0902\u0924\u0930\u093F\u0924 \u0915\u0930\u093E");
        // The on and off status sentences come in pairs, each ending in a full stop. The map
        // stores both versions, and which one is shown is decided outside this table.
        map.put("Phone translation is being prepared.", "\u092B\u094B\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0924\u092F\u093E\u0930 \u0915\u0947\u0932\u0947 \u091C\u093E\u0924 \u0906\u0939\u0947.");
        map.put("Phone translation off.", "\u092B\u094B\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u092C\u0902\u0926.");
        map.put("Inline translation off.", "\u0907\u0928\u0932\u093E\u0907\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u092C\u0902\u0926.");
        map.put("Translation is being prepared in the background.", "\u092A\u093E\u0930\u094D\u0936\u094D\u0935\u092D\u0942\u092E\u0940\u0924 \u092D\u093E\u0937\u093E\u0902\u0924\u0930 \u0924\u092F\u093E\u0930 \u0915\u0947\u0932\u0947 \u091C\u093E\u0924 \u0906\u0939\u0947.");
        map.put("Automatic updates on.", "\u0938\u094D\u0935\u092F\u0902\u091A\u0932\u093F\u0924 \u0905\u0926\u094D\u092F\u0924\u0928\u0947 \u091A\u093E\u0932\u0942.");
        map.put("Automatic updates off.", "\u0938\u094D\u0935\u092F\u0902\u091A\u0932\u093F\u0924 \u0905\u0926\u094D\u092F\u0924\u0928\u0947 \u092C\u0902\u0926.");
        map.put("Reliable alerts on.", "\u0935\u093F\u0936\u094D\u0935\u0938\u0928\u0940\u092F \u0938\u0942\u091A\u0928\u093E \u091A\u093E\u0932\u0942.");
        map.put("Reliable alerts off.", "\u0935\u093F\u0936\u094D\u0935\u0938\u0928\u0940\u092F \u0938\u0942\u091A\u0928\u093E \u092C\u0902\u0926.");
        map.put("Important messages can appear above other apps.", "\u092E\u0939\u0924\u094D\u0924\u094D\u0935\u093E\u091A\u0947 \u0938\u0902\u0926\u0947\u0936 \u0907\u0924\u0930 \u0972\u092A\u094D\u0938\u091A\u094D\u092F\u093E \u0935\u0930 \u0926\u093F\u0938\u0942 \u0936\u0915\u0924\u093E\u0924.");
        map.put("Current version", "\u0935\u0930\u094D\u0924\u092E\u093E\u0928 \u0906\u0935\u0943\u0924\u094D\u0924\u0940");
        map.put("Storage", "\u0938\u094D\u091F\u094B\u0930\u0947\u091C");
        // This two-sentence key must be matched in full. Because lookups are exact, a change to
        // any character in the English explanation produces a miss.
        map.put("This is the default for incoming and outgoing inline translations. A message can still be translated to another language when needed.", "\u0907\u0928\u0915\u092e\u093f\u0902\u0917 \u0906\u0923\u093f \u0906\u0909\u091f\u0917\u094b\u0907\u0902\u0917 \u0907\u0928\u0932\u093e\u0907\u0928 \u092d\u093e\u0937\u093e\u0902\u0924\u0930\u093e\u0902\u0938\u093e\u0920\u0940 \u0939\u0947 \u0921\u0940\u092b\u0949\u0932\u094d\u091f \u0906\u0939\u0947. \u091c\u0947\u0935\u094d\u0939\u093e \u0917\u0930\u091c \u0905\u0938\u0947\u0932 \u0924\u0947\u0935\u094d\u0939\u093e \u0938\u0902\u0926\u0947\u0936 \u0926\u0941\u0938\u0931\u094d\u092f\u093e \u092d\u093e\u0937\u0947\u0924 \u0905\u0928\u0941\u0935\u093e\u0926\u093f\u0924 \u0915\u0947\u0932\u093e \u091c\u093e\u090a \u0936\u0915\u0924\u094b.");
        map.put("Names, numbers, negation and urgent wording keep the original beside the translation.", "\u0928\u093E\u0935\u0947, \u0938\u0902\u0916\u094D\u092F\u093E, \u0928\u0915\u093E\u0930 \u0906\u0923\u093F \u0924\u093E\u0924\u0921\u0940\u091A\u0947 \u0936\u092C\u094D\u0926 \u092D\u093E\u0937\u093E\u0902\u0924\u0930\u093E\u091A\u094D\u092F\u093E \u092C\u093E\u091C\u0942\u0932\u093E \u092E\u0942\u0933 \u0920\u0947\u0935\u093E.");
        map.put("If every allowed option fails the meaning checks, DW leaves the original untranslated.", "\u092A\u094D\u0930\u0924\u094D\u092F\u0947\u0915 \u0905\u0928\u0941\u092E\u0924 \u092A\u0930\u094D\u092F\u093E\u092F \u0905\u0930\u094D\u0925 \u0924\u092A\u093E\u0938\u0923\u094D\u092F\u093E\u0924 \u0905\u092F\u0936\u0938\u094D\u0935\u0940 \u091D\u093E\u0932\u094D\u092F\u093E\u0938, DW \u092E\u0942\u0933 \u0905\u0928\u0941\u0935\u093E\u0926\u093F\u0924 \u0920\u0947\u0935\u0924\u094B.");
        map.put("DW keeps a lightweight connection for delivery. Calls use your system ringtone and remain quiet when the phone is silent.", "DW \u0935\u093F\u0924\u0930\u0923\u093E\u0938\u093E\u0920\u0940 \u0939\u0932\u0915\u0947 \u0915\u0928\u0947\u0915\u094D\u0936\u0928 \u0920\u0947\u0935\u0924\u0947. \u0915\u0949\u0932 \u0924\u0941\u092E\u091A\u0940 \u0938\u093F\u0938\u094D\u091F\u0940\u092E \u0930\u093F\u0902\u0917\u091F\u094B\u0928 \u0935\u093E\u092A\u0930\u0924\u093E\u0924 \u0906\u0923\u093F \u092B\u094B\u0928 \u0936\u093E\u0902\u0924 \u0905\u0938\u0924\u093E\u0928\u093E \u0936\u093E\u0902\u0924 \u0930\u093E\u0939\u0924\u093E\u0924.");
        map.put("Messages, delivery updates and incoming calls", "\u0938\u0902\u0926\u0947\u0936, \u0935\u093F\u0924\u0930\u0923 \u0905\u0926\u094D\u092F\u0924\u0928\u0947 \u0906\u0923\u093F \u092F\u0947\u0923\u093E\u0930\u0947 \u0915\u0949\u0932");
        map.put("Keep a small heartbeat for new messages and calls", "\u0928\u0935\u0940\u0928 \u0938\u0902\u0926\u0947\u0936 \u0906\u0923\u093F \u0915\u0949\u0932\u0938\u093E\u0920\u0940 \u0939\u0943\u0926\u092F\u093E\u091A\u0947 \u0920\u094B\u0915\u0947 \u0932\u0939\u093E\u0928 \u0920\u0947\u0935\u093E");
        map.put("Each permission has a direct purpose. Silent mode and Do Not Disturb are never bypassed.", "\u092A\u094D\u0930\u0924\u094D\u092F\u0947\u0915 \u092A\u0930\u0935\u093E\u0928\u0917\u0940\u091A\u093E \u0925\u0947\u091F \u0909\u0926\u094D\u0926\u0947\u0936 \u0905\u0938\u0924\u094B. \u0938\u093E\u092F\u0932\u0947\u0902\u091F \u092E\u094B\u0921 \u0906\u0923\u093F \u0921\u0942 \u0928\u0949\u091F \u0921\u093F\u0938\u094D\u091F\u0930\u094D\u092C \u0915\u0927\u0940\u091A \u092C\u093E\u092F\u092A\u093E\u0938 \u0915\u0947\u0932\u0947 \u091C\u093E\u0924 \u0928\u093E\u0939\u0940\u0924.");
        map.put("Voice calls, video calls and local call recording", "\u0935\u094D\u0939\u0949\u0908\u0938 \u0915\u0949\u0932, \u0935\u094D\u0939\u093F\u0921\u093F\u0913 \u0915\u0949\u0932 \u0906\u0923\u093F \u0938\u094D\u0925\u093E\u0928\u093F\u0915 \u0915\u0949\u0932 \u0930\u0947\u0915\u0949\u0930\u094D\u0921\u093F\u0902\u0917");
        map.put("Show over the lock screen like a phone call", "\u0932\u0949\u0915 \u0938\u094D\u0915\u094D\u0930\u0940\u0928\u0935\u0930 \u092B\u094B\u0928 \u0915\u0949\u0932\u092A\u094D\u0930\u092E\u093E\u0923\u0947 \u0926\u093E\u0916\u0935\u093E");
        map.put("Show only messages that a sender marks important", "\u092A\u094D\u0930\u0947\u0937\u0915\u093E\u0928\u0947 \u092E\u0939\u0924\u094D\u0924\u094D\u0935\u093E\u091A\u0947 \u091A\u093F\u0928\u094D\u0939\u093E\u0902\u0915\u093F\u0924 \u0915\u0947\u0932\u0947\u0932\u0947 \u0938\u0902\u0926\u0947\u0936 \u0926\u093E\u0916\u0935\u093E");
        map.put("Find people and send your location only when you choose", "\u0932\u094B\u0915 \u0936\u094B\u0927\u093E \u0906\u0923\u093F \u0924\u0941\u092E\u094D\u0939\u0940 \u0928\u093F\u0935\u0921\u0924\u093E \u0924\u0947\u0935\u094D\u0939\u093E\u091A \u0924\u0941\u092E\u091A\u0947 \u0938\u094D\u0925\u093E\u0928 \u092A\u093E\u0920\u0935\u093E");
        // The plus sign in the key is kept in the value. The long hint is one entry, not a join of
        // the shorter attachment labels.
        map.put("Tap the compose icon for a person or group. The + icon beside the message field opens files, camera, location, polls and forms.", "\u090F\u0916\u093E\u0926\u094D\u092F\u093E \u0935\u094D\u092F\u0915\u094D\u0924\u0940 \u0915\u093F\u0902\u0935\u093E \u0917\u091F\u093E\u0938\u093E\u0920\u0940 \u0915\u0902\u092A\u094B\u091D \u0906\u092F\u0915\u0949\u0928\u0935\u0930 \u091F\u0945\u092A \u0915\u0930\u093E. \u0938\u0902\u0926\u0947\u0936 \u092B\u0940\u0932\u094D\u0921\u091A\u094D\u092F\u093E \u092C\u093E\u091C\u0942\u0932\u093E \u0905\u0938\u0932\u0947\u0932\u0947 + \u091A\u093F\u0928\u094D\u0939 \u092B\u093E\u0907\u0932\u094D\u0938, \u0915\u0945\u092E\u0947\u0930\u093E, \u0938\u094D\u0925\u093E\u0928, \u092E\u0924\u0926\u093E\u0928 \u0906\u0923\u093F \u092B\u0949\u0930\u094D\u092E \u0909\u0918\u0921\u0924\u0947.");
        map.put("Your default applies to every chat. Tap the language icon in the message line to preview a translation before sending, or tap a message for another language.", "\u0924\u0941\u092e\u091a\u0947 \u0921\u0940\u092b\u0949\u0932\u094d\u091f \u092a\u094d\u0930\u0924\u094d\u092f\u0947\u0915 \u091a\u0945\u091f\u0935\u0930 \u0932\u093e\u0917\u0942 \u0939\u094b\u0924\u0947. \u092a\u093e\u0920\u0935\u0923\u094d\u092f\u093e\u092a\u0942\u0930\u094d\u0935\u0940 \u092d\u093e\u0937\u093e\u0902\u0924\u0930\u093e\u091a\u0947 \u092a\u0942\u0930\u094d\u0935\u093e\u0935\u0932\u094b\u0915\u0928 \u0915\u0930\u0923\u094d\u092f\u093e\u0938\u093e\u0920\u0940 \u0938\u0902\u0926\u0947\u0936 \u0913\u0933\u0940\u0924\u0940\u0932 \u092d\u093e\u0937\u093e \u091a\u093f\u0928\u094d\u0939\u093e\u0935\u0930 \u091f\u0945\u092a \u0915\u0930\u093e \u0915\u093f\u0902\u0935\u093e \u0926\u0941\u0938\u0931\u094d\u092f\u093e \u092d\u093e\u0937\u0947\u0938\u093e\u0920\u0940 \u0938\u0902\u0926\u0947\u0936 \u091f\u0945\u092a \u0915\u0930\u093e.");
        map.put("Create a quick poll for one decision, or a scored form for structured answers. Results can be graphed and forms can be saved as HTML or PDF.", "\u090F\u0915\u093E \u0928\u093F\u0930\u094D\u0923\u092F\u093E\u0938\u093E\u0920\u0940 \u091D\u091F\u092A\u091F \u092E\u0924\u0926\u093E\u0928 \u0915\u093F\u0902\u0935\u093E \u0938\u0902\u0930\u091A\u093F\u0924 \u0909\u0924\u094D\u0924\u0930\u093E\u0902\u0938\u093E\u0920\u0940 \u0938\u094D\u0915\u094B\u0905\u0930 \u0915\u0947\u0932\u0947\u0932\u093E \u092B\u0949\u0930\u094D\u092E \u0924\u092F\u093E\u0930 \u0915\u0930\u093E. \u092A\u0930\u093F\u0923\u093E\u092E \u0906\u0932\u0947\u0916 \u0915\u0947\u0932\u0947 \u091C\u093E\u090A \u0936\u0915\u0924\u093E\u0924 \u0906\u0923\u093F \u092B\u0949\u0930\u094D\u092E HTML \u0915\u093F\u0902\u0935\u093E PDF \u092E\u094D\u0939\u0923\u0942\u0928 \u091C\u0924\u0928 \u0915\u0947\u0932\u0947 \u091C\u093E\u090A \u0936\u0915\u0924\u093E\u0924.");
        map.put("Open Me, then Inline translation. The full translator also remains there.", "\u0913\u092A\u0928 \u092E\u0940, \u0928\u0902\u0924\u0930 \u0907\u0928\u0932\u093E\u0907\u0928 \u092D\u093E\u0937\u093E\u0902\u0924\u0930. \u092A\u0942\u0930\u094D\u0923 \u0905\u0928\u0941\u0935\u093E\u0926\u0915\u0939\u0940 \u0924\u093F\u0925\u0947\u091A \u0930\u093E\u0939\u0924\u094B.");
        map.put("Fast group choice with visible results.", "\u0926\u0943\u0936\u094D\u092F\u092E\u093E\u0928 \u092A\u0930\u093F\u0923\u093E\u092E\u093E\u0902\u0938\u0939 \u091C\u0932\u0926 \u0917\u091F \u0928\u093F\u0935\u0921.");
        map.put("Reusable questions, scores, exports and response graphs.", "\u092A\u0941\u0928\u094D\u0939\u093E \u0935\u093E\u092A\u0930\u0924\u093E \u092F\u0947\u0923\u094D\u092F\u093E\u091C\u094B\u0917\u0947 \u092A\u094D\u0930\u0936\u094D\u0928, \u0917\u0941\u0923, \u0928\u093F\u0930\u094D\u092F\u093E\u0924 \u0906\u0923\u093F \u092A\u094D\u0930\u0924\u093F\u0938\u093E\u0926 \u0906\u0932\u0947\u0916.");
        // These four keys are complete example chat sentences, question marks and full stops
        // included. They are looked up like any other interface text, as exact whole strings.
        map.put("Can we review the new drawing today?", "\u0906\u091C \u0906\u092A\u0923 \u0928\u0935\u0940\u0928 \u0930\u0947\u0916\u093E\u0902\u0915\u0928\u093E\u091A\u0947 \u092A\u0941\u0928\u0930\u093E\u0935\u0932\u094B\u0915\u0928 \u0915\u0930\u0942 \u0936\u0915\u0924\u094B \u0915\u093E?");
        map.put("Yes. I will send the checklist here.", "\u0939\u094B\u092F. \u092E\u0940 \u091A\u0947\u0915\u0932\u093F\u0938\u094D\u091F \u0907\u0925\u0947 \u092A\u093E\u0920\u0935\u0940\u0928.");
        map.put("Which time works?", "\u0915\u094B\u0923\u0924\u0940 \u0935\u0947\u0933 \u0915\u093E\u092E \u0915\u0930\u0924\u0947?");
        map.put("Confirm the machine has stopped before opening the safety door.", "\u0938\u0941\u0930\u0915\u094D\u0937\u093E \u0926\u0930\u0935\u093E\u091C\u093E \u0909\u0918\u0921\u0923\u094D\u092F\u093E\u092A\u0942\u0930\u094D\u0935\u0940 \u092E\u0936\u0940\u0928 \u0925\u093E\u0902\u092C\u0932\u094D\u092F\u093E\u091A\u0940 \u0916\u093E\u0924\u094D\u0930\u0940 \u0915\u0930\u093E.");
        map.put("More", "\u0905\u0927\u093F\u0915");
        // ENGLISH and the English key added a few entries later hold the same code points, written
        // here with uppercase hex digits and there with lowercase. Either casing resolves to the
        // same text.
        map.put("ENGLISH", "\u0907\u0902\u0917\u094D\u0930\u091C\u0940");
        map.put(
                "App name",
                "\u0972\u092A\u091A\u0947 \u0928\u093e\u0935"
        );
        map.put(
                "In Settings",
                "\u0938\u0947\u091f\u093f\u0902\u0917\u094d\u091c\u092e\u0927\u094d\u092f\u0947"
        );
        map.put(
                "The international product name.",
                "\u0906\u0902\u0924\u0930\u0930\u093e\u0937\u094d\u091f\u094d\u0930\u0940\u092f \u0909\u0924\u094d\u092a\u093e\u0926\u0928\u093e\u091a\u0947 \u0928\u093e\u0935."
        );
        // Each language name is its own key. A selectable language whose English name has no entry
        // here or in a batch method gets null when its label is looked up.
        map.put("English", "\u0907\u0902\u0917\u094d\u0930\u091c\u0940");
        map.put("Chinese", "\u091a\u093f\u0928\u0940");
        map.put("Hindi", "\u0939\u093f\u0902\u0926\u0940");
        map.put("Tamil", "\u0924\u092e\u093f\u0933");
        map.put("Telugu", "\u0924\u0947\u0932\u0941\u0917\u0941");
        map.put("Kannada", "\u0915\u0928\u094d\u0928\u0921");
        map.put("Malayalam", "\u092e\u0932\u094d\u092f\u093e\u0933\u092e");
        map.put("Marathi", "\u092e\u0930\u093e\u0920\u0940");
        map.put("Bengali", "\u092c\u0902\u0917\u093e\u0932\u0940");
        map.put("Gujarati", "\u0917\u0941\u091c\u0930\u093e\u0924\u0940");
        map.put("Punjabi", "\u092a\u0902\u091c\u093e\u092c\u0940");
        map.put("Urdu", "\u0909\u0930\u094d\u0926\u0942");
        map.put("Odia", "\u0913\u0921\u093f\u092f\u093e");
        map.put("Assamese", "\u0906\u0938\u093e\u092e\u0940");
        map.put(
                "Confirm password",
                "\u092a\u093e\u0938\u0935\u0930\u094d\u0921\u091a\u0940 \u092a\u0941\u0937\u094d\u091f\u0940 \u0915\u0930\u093e"
        );
        map.put(
                "Create a new password",
                "\u0928\u0935\u0940\u0928 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0924\u092f\u093e\u0930 \u0915\u0930\u093e"
        );
        // The digit 8 is copied as ASCII into the value. The length rule stated in the English
        // text and the one shown in the translation are tied together only by editing both.
        map.put(
                "Use at least 8 characters.",
                "\u0915\u093f\u092e\u093e\u0928 8 \u0935\u0930\u094d\u0923 \u0935\u093e\u092a\u0930\u093e."
        );
        // Open photo once? and Open message once? are stored as whole questions. The separate
        // photo, message and once? keys further down are independent, so a screen can use either
        // the whole sentence or the pieces, and each must be present.
        map.put(
                "Open photo once?",
                "\u092b\u094b\u091f\u094b \u090f\u0915\u0926\u093e \u0909\u0918\u0921\u093e\u092f\u091a\u093e \u0915\u093e?"
        );
        map.put(
                "Open message once?",
                "\u092e\u0947\u0938\u0947\u091c \u090f\u0915\u0926\u093e \u0909\u0918\u0921\u093e\u092f\u091a\u093e \u0915\u093e?"
        );
        map.put(
                "It cannot be opened again on this account.",
                "\u0924\u0947 \u092f\u093e \u0916\u093e\u0924\u094d\u092f\u093e\u0935\u0930 \u092a\u0941\u0928\u094d\u0939\u093e \u0909\u0918\u0921\u0924\u093e \u092f\u0947\u0923\u093e\u0930 \u0928\u093e\u0939\u0940."
        );
        map.put(
                "View once message",
                "\u090f\u0915\u0926\u093e \u0938\u0902\u0926\u0947\u0936 \u092a\u0939\u093e"
        );
        map.put(
                "View once photo",
                "\u090f\u0915\u0926\u093e \u092b\u094b\u091f\u094b \u092a\u0939\u093e"
        );
        map.put("Contacts", "\u0938\u0902\u092a\u0930\u094d\u0915");
        map.put(
                "Remove member?",
                "\u0938\u0926\u0938\u094d\u092f\u093e\u0932\u093e \u0915\u093e\u0922\u093e\u092f\u091a\u0947?"
        );
        map.put(
                "They will no longer see or use this group.",
                "\u0924\u0947 \u092f\u093e\u092a\u0941\u0922\u0947 \u0939\u093e \u0917\u091f \u092a\u093e\u0939\u0923\u093e\u0930 \u0928\u093e\u0939\u0940\u0924 \u0915\u093f\u0902\u0935\u093e \u0935\u093e\u092a\u0930\u0923\u093e\u0930 \u0928\u093e\u0939\u0940\u0924."
        );
        map.put(
                "Rename group",
                "\u0917\u091f\u093e\u091a\u0947 \u0928\u093e\u0935 \u092c\u0926\u0932\u093e"
        );
        map.put(
                "You will stop receiving this group's messages.",
                "\u0924\u0941\u092e\u094d\u0939\u093e\u0932\u093e \u092f\u093e \u0917\u094d\u0930\u0941\u092a\u091a\u0947 \u092e\u0947\u0938\u0947\u091c \u092e\u093f\u0933\u0923\u0947 \u092c\u0902\u0926 \u0939\u094b\u0908\u0932."
        );
        map.put(
                "Retry sending",
                "\u092a\u093e\u0920\u0935\u0923\u094d\u092f\u093e\u091a\u093e \u092a\u0941\u0928\u094d\u0939\u093e \u092a\u094d\u0930\u092f\u0924\u094d\u0928 \u0915\u0930\u093e"
        );
        map.put(
                "Reply",
                "\u0909\u0924\u094d\u0924\u0930 \u0926\u094d\u092f\u093e"
        );
        map.put(
                "React",
                "\u092a\u094d\u0930\u0924\u093f\u0915\u094d\u0930\u093f\u092f\u093e \u0926\u094d\u092f\u093e"
        );
        map.put(
                "Remove important mark",
                "\u092e\u0939\u0924\u094d\u0935\u093e\u091a\u0947 \u091a\u093f\u0928\u094d\u0939 \u0915\u093e\u0922\u093e"
        );
        map.put(
                "Mark important",
                "\u092e\u0939\u0924\u094d\u0935\u093e\u091a\u0947 \u091a\u093f\u0928\u094d\u0939\u093e\u0902\u0915\u093f\u0924 \u0915\u0930\u093e"
        );
        // Unstar and Star are distinct keys for the two states of one toggle. The map keeps no
        // record of which one is current.
        map.put(
                "Unstar",
                "\u0924\u093e\u0930\u093e\u0902\u0915\u093f\u0924 \u0915\u0930\u093e"
        );
        map.put(
                "Star",
                "\u0924\u093e\u0930\u093e"
        );
        // Translate to and Translate to another language are separate keys. The shorter one is a
        // fragment meant to be followed by other text, and the map does not append anything to it.
        map.put(
                "Translate to",
                "\u092e\u0927\u094d\u092f\u0947 \u092d\u093e\u0937\u093e\u0902\u0924\u0930 \u0915\u0930\u093e"
        );
        map.put(
                "Translate to another language",
                "\u0926\u0941\u0938\u0931\u094d\u092f\u093e \u092d\u093e\u0937\u0947\u0924 \u092d\u093e\u0937\u093e\u0902\u0924\u0930 \u0915\u0930\u093e"
        );
        map.put(
                "Correct translation",
                "\u092c\u0930\u094b\u092c\u0930 \u092d\u093e\u0937\u093e\u0902\u0924\u0930"
        );
        map.put(
                "Copy message",
                "\u0938\u0902\u0926\u0947\u0936 \u0915\u0949\u092a\u0940 \u0915\u0930\u093e"
        );
        map.put(
                "Copy translation",
                "\u092d\u093e\u0937\u093e\u0902\u0924\u0930 \u0915\u0949\u092a\u0940 \u0915\u0930\u093e"
        );
        map.put(
                "Delete for me",
                "\u092e\u093e\u091d\u094d\u092f\u093e\u0938\u093e\u0920\u0940 \u0939\u091f\u0935\u093e"
        );
        map.put("Clear reaction", "\u0938\u094d\u092a\u0937\u094d\u091f \u092a\u094d\u0930\u0924\u093f\u0915\u094d\u0930\u093f\u092f\u093e");
        map.put("Forward to", "\u0915\u0921\u0947 \u092b\u0949\u0930\u0935\u0930\u094d\u0921 \u0915\u0930\u093e");
        map.put(
                "Edit message",
                "\u0938\u0902\u0926\u0947\u0936 \u0938\u0902\u092a\u093e\u0926\u093f\u0924 \u0915\u0930\u093e"
        );
        map.put(
                "Delete for everyone?",
                "\u092a\u094d\u0930\u0924\u094d\u092f\u0947\u0915\u093e\u0938\u093e\u0920\u0940 \u0939\u091f\u0935\u093e\u092f\u091a\u0947?"
        );
        map.put(
                "The message will remain as a deleted-message marker for all participants.",
                "\u0938\u0930\u094d\u0935 \u0938\u0939\u092d\u093e\u0917\u0940\u0902\u0938\u093e\u0920\u0940 \u092e\u0947\u0938\u0947\u091c \u0921\u093f\u0932\u0940\u091f-\u092e\u0947\u0938\u0947\u091c \u092e\u093e\u0930\u094d\u0915\u0930 \u092e\u094d\u0939\u0923\u0942\u0928 \u0930\u093e\u0939\u0940\u0932."
        );
        map.put(
                "Add link",
                "\u0932\u093f\u0902\u0915 \u091c\u094b\u0921\u093e"
        );
        map.put(
                "New poll",
                "\u0928\u0935\u0940\u0928 \u092e\u0924\u0926\u093e\u0928"
        );
        map.put(
                "Edit question",
                "\u092a\u094d\u0930\u0936\u094d\u0928 \u0938\u0902\u092a\u093e\u0926\u093f\u0924 \u0915\u0930\u093e"
        );
        map.put(
                "Add question",
                "\u092a\u094d\u0930\u0936\u094d\u0928 \u091c\u094b\u0921\u093e"
        );
        map.put(
                "Reuse a form",
                "\u092b\u0949\u0930\u094d\u092e \u092a\u0941\u0928\u094d\u0939\u093e \u0935\u093e\u092a\u0930\u093e"
        );
        map.put(
                "Form title",
                "\u092b\u0949\u0930\u094d\u092e \u0936\u0940\u0930\u094d\u0937\u0915"
        );
        // The parentheses belong to the key. Description without the parenthetical part matches
        // nothing.
        map.put(
                "Description (optional)",
                "\u0935\u0930\u094d\u0923\u0928 (\u092a\u0930\u094d\u092f\u093e\u092f\u0940)"
        );
        map.put(
                "Quiz",
                "\u092a\u094d\u0930\u0936\u094d\u0928\u092e\u0902\u091c\u0941\u0937\u093e"
        );
        map.put(
                "Repeat",
                "\u092a\u0941\u0928\u094d\u0939\u093e \u0915\u0930\u093e"
        );
        map.put(
                "Template",
                "\u0938\u093e\u091a\u093e"
        );
        map.put(
                "Quiz and score",
                "\u0915\u094d\u0935\u093f\u091d \u0906\u0923\u093f \u0938\u094d\u0915\u094b\u0905\u0930"
        );
        map.put(
                "Allow multiple responses",
                "\u090f\u0915\u093e\u0927\u093f\u0915 \u092a\u094d\u0930\u0924\u093f\u0938\u093e\u0926\u093e\u0902\u0928\u093e \u0905\u0928\u0941\u092e\u0924\u0940 \u0926\u094d\u092f\u093e"
        );
        map.put(
                "Show results to participants",
                "\u0938\u0939\u092d\u093e\u0917\u0940\u0902\u0928\u093e \u092a\u0930\u093f\u0923\u093e\u092e \u0926\u0930\u094d\u0936\u0935\u093e"
        );
        map.put(
                "Save as reusable template",
                "\u092a\u0941\u0928\u094d\u0939\u093e \u0935\u093e\u092a\u0930\u0924\u093e \u092f\u0947\u0923\u094d\u092f\u093e\u091c\u094b\u0917\u0947 \u091f\u0947\u092e\u094d\u092a\u0932\u0947\u091f \u092e\u094d\u0939\u0923\u0942\u0928 \u091c\u0924\u0928 \u0915\u0930\u093e"
        );
        // question and questions hold identical escape text, and so does the capitalized Question
        // added later. The map has no plural handling; singular and plural are just separate keys
        // that happen to share a value.
        map.put("question", "\u092a\u094d\u0930\u0936\u094d\u0928");
        map.put("questions", "\u092a\u094d\u0930\u0936\u094d\u0928");
        map.put(
                "Untitled question",
                "\u0936\u0940\u0930\u094d\u0937\u0915 \u0928\u0938\u0932\u0947\u0932\u093e \u092a\u094d\u0930\u0936\u094d\u0928"
        );
        map.put("Required", "\u0906\u0935\u0936\u094d\u092f\u0915 \u0906\u0939\u0947");
        map.put(
                "Long text",
                "\u0932\u093e\u0902\u092c \u092e\u091c\u0915\u0942\u0930"
        );
        map.put(
                "One choice",
                "\u090f\u0915 \u0928\u093f\u0935\u0921"
        );
        map.put(
                "Multiple choice",
                "\u090f\u0915\u093e\u0927\u093f\u0915 \u0928\u093f\u0935\u0921"
        );
        map.put("Number", "\u0915\u094d\u0930\u092e\u093e\u0902\u0915");
        map.put("Date", "\u0924\u093e\u0930\u0940\u0916");
        // The digit range 1-5 is copied as ASCII into the value, with the hyphen included. A
        // different range in the English text needs a new key.
        map.put(
                "Rating 1-5",
                "\u0930\u0947\u091f\u093f\u0902\u0917 1-5"
        );
        // The spaces around the slash are part of the key. Yes/No written without spaces is a
        // different string and misses.
        map.put(
                "Yes / No",
                "\u0939\u094b\u092f/\u0928\u093e\u0939\u0940"
        );
        map.put(
                "Short text",
                "\u0932\u0939\u093e\u0928 \u092e\u091c\u0915\u0942\u0930"
        );
        // POLL, SCORED QUIZ, FORM, CLOSED and OPEN are uppercase badge labels. POLL and OPEN match
        // their title-case twins, while CLOSED has no title-case partner in this block.
        map.put(
                "POLL",
                "\u092e\u0924\u0926\u093e\u0928"
        );
        map.put(
                "SCORED QUIZ",
                "\u0938\u094d\u0915\u094b\u0905\u0930 \u0915\u094d\u0935\u093f\u091d"
        );
        map.put(
                "FORM",
                "\u092b\u0949\u0930\u094d\u092e"
        );
        map.put(
                "CLOSED",
                "\u092c\u0902\u0926"
        );
        map.put(
                "OPEN",
                "\u0909\u0918\u0921\u093e"
        );
        map.put(
                "Submit",
                "\u0938\u092c\u092e\u093f\u091f \u0915\u0930\u093e"
        );
        // response and responses share one value, as question and questions do above. Any
        // count-based wording choice is left to the caller.
        map.put("response", "\u092a\u094d\u0930\u0924\u093f\u0938\u093e\u0926");
        map.put("responses", "\u092a\u094d\u0930\u0924\u093f\u0938\u093e\u0926");
        map.put("Average score", "\u0938\u0930\u093e\u0938\u0930\u0940 \u0917\u0941\u0923");
        map.put("Average", "\u0938\u0930\u093e\u0938\u0930\u0940");
        map.put(
                "Low",
                "\u0915\u092e\u0940"
        );
        map.put("High", "\u0909\u091a\u094d\u091a");
        // Lowercase correct is a separate key from Correct translation. Matching is case-sensitive
        // and whole-string, so neither resolves the other.
        map.put(
                "correct",
                "\u092c\u0930\u094b\u092c\u0930"
        );
        map.put(
                "Question",
                "\u092a\u094d\u0930\u0936\u094d\u0928"
        );
        map.put(
                "Voice note",
                "\u0935\u094d\u0939\u0949\u0907\u0938 \u0928\u094b\u091f"
        );
        map.put(
                "Adjust photo",
                "\u092b\u094b\u091f\u094b \u0938\u092e\u093e\u092f\u094b\u091c\u093f\u0924 \u0915\u0930\u093e"
        );
        map.put(
                "Use photo",
                "\u092b\u094b\u091f\u094b \u0935\u093e\u092a\u0930\u093e"
        );
        map.put(
                "New call",
                "\u0928\u0935\u0940\u0928 \u0915\u0949\u0932"
        );
        map.put(
                "New status",
                "\u0928\u0935\u0940\u0928 \u0938\u094d\u0925\u093f\u0924\u0940"
        );
        // Delete status? and Remove model? keep the question mark in their keys. The following
        // explanatory sentences are separate keys with their own full stops.
        map.put("Delete status?", "\u0938\u094d\u0925\u093f\u0924\u0940 \u0939\u091f\u0935\u093e\u092f\u091a\u0940?");
        map.put(
                "This update will be removed for everyone.",
                "\u0939\u0947 \u0905\u092a\u0921\u0947\u091f \u092a\u094d\u0930\u0924\u094d\u092f\u0947\u0915\u093e\u0938\u093e\u0920\u0940 \u0915\u093e\u0922\u0932\u0947 \u091c\u093e\u0908\u0932."
        );
        map.put("Remove model?", "\u092e\u0949\u0921\u0947\u0932 \u0915\u093e\u0922\u093e\u092f\u091a\u0947?");
        map.put(
                "Downloads again automatically when needed.",
                "\u0906\u0935\u0936\u094d\u092f\u0915\u0924\u0947\u0928\u0941\u0938\u093e\u0930 \u092a\u0941\u0928\u094d\u0939\u093e \u0906\u092a\u094b\u0906\u092a \u0921\u093e\u0909\u0928\u0932\u094b\u0921 \u0939\u094b\u0924\u0947."
        );
        map.put("Language packs", "\u092d\u093e\u0937\u093e \u092a\u0945\u0915");
        map.put(
                "No downloaded translation language is ready for this message.",
                "\u092f\u093e \u0938\u0902\u0926\u0947\u0936\u093e\u0938\u093e\u0920\u0940 \u0921\u093e\u0909\u0928\u0932\u094b\u0921 \u0915\u0947\u0932\u0947\u0932\u0940 \u0915\u094b\u0923\u0924\u0940\u0939\u0940 \u092d\u093e\u0937\u093e\u0902\u0924\u0930 \u092d\u093e\u0937\u093e \u0924\u092f\u093e\u0930 \u0928\u093e\u0939\u0940."
        );
        // DW is embedded in ASCII before the escaped remainder of the value, like the other DW
        // entries. It is not pulled from any other entry.
        map.put("DW cloud packs", "DW \u0915\u094d\u0932\u093e\u0909\u0921 \u092a\u0945\u0915");
        map.put(
                "No new packs found",
                "\u0915\u094b\u0923\u0924\u0947\u0939\u0940 \u0928\u0935\u0940\u0928 \u092a\u0945\u0915 \u0906\u0922\u0933\u0932\u0947 \u0928\u093e\u0939\u0940\u0924"
        );
        map.put(
                "Nearby language packs",
                "\u091c\u0935\u0933\u092a\u093e\u0938\u091a\u0947 \u092d\u093e\u0937\u093e \u092a\u0945\u0915"
        );
        // The whole instruction sentence is the key. Its value is one literal, so a change to any
        // device name in the English text needs both strings rewritten.
        map.put(
                "Keep DW open on another phone or the Windows seed computer, and connect both devices to the same Wi-Fi.",
                "\u0926\u0941\u0938\u0931\u094d\u092f\u093e \u092b\u094b\u0928\u0935\u0930 \u0915\u093f\u0902\u0935\u093e \u0935\u093f\u0902\u0921\u094b\u091c \u0938\u0940\u0921 \u0915\u0949\u092e\u094d\u092a\u094d\u092f\u0941\u091f\u0930\u0935\u0930 DW \u0909\u0918\u0921\u093e \u0920\u0947\u0935\u093e \u0906\u0923\u093f \u0926\u094b\u0928\u094d\u0939\u0940 \u0909\u092a\u0915\u0930\u0923\u0947 \u090f\u0915\u093e\u091a \u0935\u093e\u092f-\u092b\u093e\u092f\u0936\u0940 \u0915\u0928\u0947\u0915\u094d\u091f \u0915\u0930\u093e."
        );
        map.put("Add your photo", "\u0924\u0941\u092e\u091a\u093e \u092b\u094b\u091f\u094b \u091c\u094b\u0921\u093e");
        map.put(
                "Eagle will crop and resize it for your avatar.",
                "DW \u0924\u0941\u092e\u091a\u094d\u092f\u093e \u0905\u0935\u0924\u093e\u0930\u093e\u0938\u093e\u0920\u0940 \u0915\u094d\u0930\u0949\u092a \u0915\u0930\u0947\u0932 \u0906\u0923\u093f \u0924\u094d\u092f\u093e\u091a\u093e \u0906\u0915\u093e\u0930 \u092c\u0926\u0932\u0947\u0932."
        );
        // photo, message and once? are lowercase fragments. Their values are plain literals with
        // no link to the full questions stored earlier, and case sensitivity keeps them apart from
        // capitalized Message.
        map.put("photo", "\u092b\u094b\u091f\u094b");
        map.put("message", "\u0938\u0902\u0926\u0947\u0936");
        map.put("once?", "\u090f\u0915\u0926\u093e?");
        map.put(
                "Replies, forwarding, saved messages and files.",
                "\u092a\u094d\u0930\u0924\u094d\u092f\u0941\u0924\u094d\u0924\u0930\u0947, \u092b\u0949\u0930\u0935\u0930\u094d\u0921 \u0915\u0930\u0923\u0947, \u091c\u0924\u0928 \u0915\u0947\u0932\u0947\u0932\u0947 \u0938\u0902\u0926\u0947\u0936 \u0906\u0923\u093f \u092b\u093e\u0907\u0932\u094d\u0938."
        );
        map.put(
                "System ringing, clear controls and local recording with consent.",
                "\u0938\u093f\u0938\u094d\u091f\u092e \u0930\u093f\u0902\u0917\u093f\u0902\u0917, \u0938\u094d\u092a\u0937\u094d\u091f \u0928\u093f\u092f\u0902\u0924\u094d\u0930\u0923\u0947 \u0906\u0923\u093f \u0938\u0902\u092e\u0924\u0940\u0928\u0947 \u0938\u094d\u0925\u093e\u0928\u093f\u0915 \u0930\u0947\u0915\u0949\u0930\u094d\u0921\u093f\u0902\u0917."
        );
        map.put(
                "Questions, quizzes, scoring, graphs and reusable exports.",
                "\u092a\u094d\u0930\u0936\u094d\u0928, \u092a\u094d\u0930\u0936\u094d\u0928\u092e\u0902\u091c\u0941\u0937\u093e, \u0938\u094d\u0915\u094b\u0905\u0930\u093f\u0902\u0917, \u0906\u0932\u0947\u0916 \u0906\u0923\u093f \u092a\u0941\u0928\u094d\u0939\u093e \u0935\u093e\u092a\u0930\u0923\u094d\u092f\u093e\u092f\u094b\u0917\u094d\u092f \u0928\u093f\u0930\u094d\u092f\u093e\u0924."
        );
        map.put("The full translator also remains there.", "\u092a\u0942\u0930\u094d\u0923 \u0905\u0928\u0941\u0935\u093e\u0926\u0915\u0939\u0940 \u0924\u093f\u0925\u0947\u091a \u0930\u093e\u0939\u0924\u094b.");
        // This is the last direct put before the batch calls. Any key that a later batch also
        // writes will lose this value, because that batch's put runs afterwards.
        map.put(
                "Choose a unique nickname.",
                "\u090f\u0915 \u0905\u0926\u094d\u0935\u093f\u0924\u0940\u092f \u091f\u094b\u092a\u0923\u0928\u093e\u0935 \u0928\u093f\u0935\u0921\u093e."
        );
        // The remaining entries are added by a separate helper class, in this order.
        LocalizedStringBatches.putFirstBatch(map);
        // Each batch method receives the same mutable map. If a batch writes a key already set by
        // a direct put above, put replaces the earlier value. If two batches write the same key,
        // the one called later wins.
        LocalizedStringBatches.putSecondBatch(map);
        LocalizedStringBatches.putThirdBatch(map);
        LocalizedStringBatches.putFourthBatch(map);
        LocalizedStringBatches.putFifthBatch(map);
        LocalizedStringBatches.putSixthBatch(map);
        LocalizedStringBatches.putSeventhBatch(map);
        // After the eighth batch returns, the direct puts that follow run. Any key those puts
        // share with a batch ends up with the direct put's value.
        LocalizedStringBatches.putEighthBatch(map);
        // This run of direct puts comes after the first eight batches. If a batch already stored
        // one of these keys, the text here replaces it.
        map.put(
                "Choose and test additional voices later in Me.",
                "\u0928\u0902\u0924\u0930 \u092e\u0940 \u092e\u0927\u094d\u092f\u0947 \u0905\u0924\u093f\u0930\u093f\u0915\u094d\u0924 \u0906\u0935\u093e\u091c \u0928\u093f\u0935\u0921\u093e \u0906\u0923\u093f \u091a\u093e\u091a\u0923\u0940 \u0915\u0930\u093e."
        );
        map.put(
                "Runs locally after download",
                "\u0921\u093e\u0909\u0928\u0932\u094b\u0921 \u0915\u0947\u0932\u094d\u092f\u093e\u0928\u0902\u0924\u0930 \u0938\u094d\u0925\u093e\u0928\u093f\u0915 \u092a\u093e\u0924\u0933\u0940\u0935\u0930 \u091a\u093e\u0932\u0924\u0947"
        );
        map.put(
                "Used only after a verified voice test",
                "\u0938\u0924\u094d\u092f\u093e\u092a\u093f\u0924 \u0935\u094d\u0939\u0949\u0907\u0938 \u091a\u093e\u091a\u0923\u0940 \u0928\u0902\u0924\u0930\u091a \u0935\u093e\u092a\u0930\u0932\u0947 \u091c\u093e\u0924\u0947"
        );
        map.put(
                "Voice download paused",
                "\u0935\u094d\u0939\u0949\u0907\u0938 \u0921\u093e\u0909\u0928\u0932\u094b\u0921\u0932\u093e \u0935\u093f\u0930\u093e\u092e \u0926\u093f\u0932\u093e"
        );
        // Next shares its escape text with Continue and Forward, written here with lowercase hex
        // digits. Three keys resolve to one translated string.
        map.put("Next", "\u092a\u0941\u0922\u0947");
        map.put("Read", "\u0935\u093e\u091a\u093e");
        map.put(
                "Contact invitations",
                "\u0938\u0902\u092a\u0930\u094d\u0915 \u0906\u092e\u0902\u0924\u094d\u0930\u0923\u0947"
        );
        map.put(
                "Accept invitation",
                "\u0906\u092e\u0902\u0924\u094d\u0930\u0923 \u0938\u094d\u0935\u0940\u0915\u093e\u0930\u093e"
        );
        map.put(
                "Ignore invitation",
                "\u0906\u092e\u0902\u0924\u094d\u0930\u0923\u093e\u0915\u0921\u0947 \u0926\u0941\u0930\u094d\u0932\u0915\u094d\u0937 \u0915\u0930\u093e"
        );
        // Block contact and the shorter Block below are independent keys. A dialog that asks for
        // Block gets only the one-word value.
        map.put(
                "Block contact",
                "\u0938\u0902\u092a\u0930\u094d\u0915 \u0905\u0935\u0930\u094b\u0927\u093f\u0924 \u0915\u0930\u093e"
        );
        map.put(
                "Share contact QR",
                "\u0938\u0902\u092a\u0930\u094d\u0915 QR \u0936\u0947\u0905\u0930 \u0915\u0930\u093e"
        );
        map.put("Block", "\u092c\u094d\u0932\u0949\u0915 \u0915\u0930\u093e");
        map.put("Wants to connect", "\u091c\u094b\u0921\u093e\u092f\u091a\u0947 \u0906\u0939\u0947");
        map.put(
                "Messages are available now",
                "\u0938\u0902\u0926\u0947\u0936 \u0906\u0924\u093e \u0909\u092a\u0932\u092c\u094d\u0927 \u0906\u0939\u0947\u0924"
        );
        // Request received and Request sent are separate status keys, and the map holds no state
        // that says which one applies.
        map.put(
                "Request received",
                "\u0935\u093f\u0928\u0902\u0924\u0940 \u092a\u094d\u0930\u093e\u092a\u094d\u0924 \u091d\u093e\u0932\u0940"
        );
        map.put("Request sent", "\u0935\u093f\u0928\u0902\u0924\u0940 \u092a\u093e\u0920\u0935\u0932\u0940");
        map.put(
                "They will not be able to invite or message you.",
                "\u0924\u0947 \u0924\u0941\u092e\u094d\u0939\u093e\u0932\u093e \u0906\u092e\u0902\u0924\u094d\u0930\u0923 \u0915\u093f\u0902\u0935\u093e \u0938\u0902\u0926\u0947\u0936 \u0926\u0947\u090a \u0936\u0915\u0923\u093e\u0930 \u0928\u093e\u0939\u0940\u0924."
        );
        map.put(
                "No invitations are waiting",
                "\u0915\u094b\u0923\u0924\u0940\u0939\u0940 \u0906\u092e\u0902\u0924\u094d\u0930\u0923\u0947 \u0935\u093e\u091f \u092a\u093e\u0939\u0924 \u0928\u093e\u0939\u0940\u0924"
        );
        map.put(
                "No contacts or invitations yet",
                "\u0905\u0926\u094d\u092f\u093e\u092a \u0915\u094b\u0923\u0924\u0947\u0939\u0940 \u0938\u0902\u092a\u0930\u094d\u0915 \u0915\u093f\u0902\u0935\u093e \u0906\u092e\u0902\u0924\u094d\u0930\u0923\u0947 \u0928\u093e\u0939\u0940\u0924"
        );
        // The ninth batch sits between two runs of direct puts. For any shared key, it overwrites
        // the puts just above it and is overwritten by the puts below it. Moving this call changes
        // which value survives for such keys.
        LocalizedStringBatches.putNinthBatch(map);
        // These puts run after the ninth batch. Any key that batch also writes ends up with the
        // text given here.
        map.put(
                "Review your answers",
                "\u0924\u0941\u092e\u091a\u0940 \u0909\u0924\u094d\u0924\u0930\u0947 \u0924\u092a\u093e\u0938\u093e"
        );
        map.put("Review", "\u0924\u092a\u093e\u0938\u093e");
        map.put("Edit answer", "\u0909\u0924\u094d\u0924\u0930 \u092c\u0926\u0932\u093e");
        map.put(
                "Not answered",
                "\u0909\u0924\u094d\u0924\u0930 \u0926\u093f\u0932\u0947\u0932\u0947 \u0928\u093e\u0939\u0940"
        );
        // The hyphen in Mini-apps is part of the key. Mini apps with a space, or a different dash
        // character, misses.
        map.put("Mini-apps", "\u092e\u093f\u0928\u0940-\u0905\u0945\u092a\u094d\u0938");
        map.put(
                "Personal tools and shared activities",
                "\u0935\u0948\u092f\u0915\u094d\u0924\u093f\u0915 \u0938\u093e\u0927\u0928\u0947 \u0906\u0923\u093f \u0938\u093e\u092e\u093e\u092f\u093f\u0915 \u0909\u092a\u0915\u094d\u0930\u092e"
        );
        map.put("Explore", "\u0936\u094b\u0927\u093e");
        // Single Person and Two Player use title case inside the key. A lookup with lowercase
        // words after the first finds nothing.
        map.put("Single Person", "\u090f\u0915 \u0935\u094d\u092f\u0915\u094d\u0924\u0940");
        map.put("Spiritual", "\u0906\u0927\u094d\u092f\u093e\u0924\u094d\u092e\u093f\u0915");
        map.put(
                "Reflection and inner practice",
                "\u091a\u093f\u0902\u0924\u0928 \u0906\u0923\u093f \u0905\u0902\u0924\u0930\u094d\u092e\u0941\u0916 \u0938\u093e\u0927\u0928\u093e"
        );
        map.put("Games", "\u0916\u0947\u0933");
        map.put("Coming soon", "\u0932\u0935\u0915\u0930\u091a");
        map.put("Shared activities", "\u0938\u093e\u092e\u093e\u092f\u093f\u0915 \u0909\u092a\u0915\u094d\u0930\u092e");
        map.put("Two Player", "\u0926\u094b\u0928 \u0916\u0947\u0933\u093e\u0921\u0942");
        map.put(
                "Start together from a chat",
                "\u091a\u0945\u091f\u092e\u0927\u0942\u0928 \u090f\u0915\u0924\u094d\u0930 \u0938\u0941\u0930\u0942 \u0915\u0930\u093e"
        );
        map.put("Group Games", "\u0917\u091f \u0916\u0947\u0933");
        map.put(
                "Play together from a group",
                "\u0917\u091f\u093e\u0924\u0942\u0928 \u090f\u0915\u0924\u094d\u0930 \u0916\u0947\u0933\u093e"
        );
        map.put(
                "A Gita for your inner weather",
                "\u092e\u0928\u093e\u091a\u094d\u092f\u093e \u092a\u094d\u0930\u0924\u094d\u092f\u0947\u0915 \u0905\u0935\u0938\u094d\u0925\u0947\u0938\u093e\u0920\u0940 \u0917\u0940\u0924\u093e"
        );
        map.put(
                "Private reflection. Progress stays on this phone.",
                "\u0916\u093e\u0938\u0917\u0940 \u091a\u093f\u0902\u0924\u0928. \u092a\u094d\u0930\u0917\u0924\u0940 \u092f\u093e\u091a \u092b\u094b\u0928\u0935\u0930 \u0930\u093e\u0939\u0924\u0947."
        );
        // The value of this entry writes the whole phrase in escapes, name included.
        map.put(
                "Open Antaryatra",
                "\u0905\u0902\u0924\u0930\u094d\u092f\u093e\u0924\u094d\u0930\u093e \u0909\u0918\u0921\u093e"
        );
        map.put(
                "Daily puzzles and personal challenges",
                "\u0926\u0930\u0930\u094b\u091c\u091a\u0940 \u0915\u094b\u0921\u0940 \u0906\u0923\u093f \u0935\u0948\u092f\u0915\u094d\u0924\u093f\u0915 \u0906\u0935\u094d\u0939\u093e\u0928\u0947"
        );
        map.put(
                "Daily path puzzle",
                "\u0926\u0948\u0928\u093f\u0915 \u092e\u093e\u0930\u094d\u0917 \u0915\u094b\u0921\u0947"
        );
        map.put(
                "A new path to solve every day",
                "\u0926\u0930\u0930\u094b\u091c \u0938\u094b\u0921\u0935\u0923\u094d\u092f\u093e\u0938\u093e\u0920\u0940 \u090f\u0915 \u0928\u0935\u093e \u092e\u093e\u0930\u094d\u0917"
        );
        map.put(
                "Play offline. Join the daily leaderboard when signed in.",
                "\u0911\u092b\u0932\u093e\u0907\u0928 \u0916\u0947\u0933\u093e. \u0938\u093e\u0907\u0928 \u0907\u0928 \u0915\u0930\u0942\u0928 \u0926\u0948\u0928\u093f\u0915 \u0915\u094d\u0930\u092e\u0935\u093e\u0930\u0940\u0924 \u0938\u093e\u092e\u0940\u0932 \u0935\u094d\u0939\u093e."
        );
        // Unlike the entry above, this value keeps the name Eagle Trail in ASCII and escapes only
        // the verb. The map stores whatever mix each literal contains.
        map.put("Open Eagle Trail", "Eagle Trail \u0909\u0918\u0921\u093e");
        // Wrapping happens only after every put and batch call, so translations never refers to a
        // partly filled map. Collections.unmodifiableMap returns a read-only view backed by this
        // HashMap, not a copy, and nothing in this class changes the HashMap after this point. If
        // any earlier step throws, this assignment never runs and class initialization fails with
        // ExceptionInInitializerError. Later attempts to use the class then fail with
        // NoClassDefFoundError.
        translations = Collections.unmodifiableMap(map);
    }

}
