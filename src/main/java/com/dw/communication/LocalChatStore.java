/*
 * Per-account local store for chat drafts and follow-ups, kept as one JSON array in
 * SharedPreferences under "accounts". getAccounts loads and caches it lazily. Readers pull a named
 * array for one account, and saveAccountArray writes one back, moving that account to the end,
 * trimming drafts and keeping only the last five accounts. Text read back is screened with
 * isSafeText and isValidKey. The follow-up and draft methods are synchronized on the store.
 */
package com.dw.communication;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalChatStore {
    public JSONArray accounts;
    public final EngineHealthStore preferences;
    /**
     * Matches, case-insensitively, a signed storage path or a query parameter named like a token,
     * signature or cloud signing key.
     */
    public static final Pattern SIGNED_URL_PATTERN = Pattern.compile("(?i)(/storage/v1/object/sign/|[?&](?:token|access_token|signature|sig|x-amz-[\\w-]+|x-goog-[\\w-]+|googleaccessid|awsaccesskeyid|se|sp|sv)=[^\\s]*)");

    public LocalChatStore(MainActivity mainActivity) {
        SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("dw_communication_tools_v1", 0);
        this.preferences = new EngineHealthStore(sharedPreferences);
    }

    /**
     * Copies the last i entries in order, and copies all of them when i is at or above the length.
     * For example, length 7 with i 5 copies indices 2 to 6.
     */
    public static JSONArray lastItems(JSONArray jSONArray, int i) {
        JSONArray jSONArray2 = new JSONArray();
        for (int max = Math.max(0, jSONArray.length() - i); max < jSONArray.length(); max++) {
            jSONArray2.put(jSONArray.opt(max));
        }
        return jSONArray2;
    }

    /**
     * Returns false for null, or when the pattern is found anywhere in the text.
     */
    public static boolean isSafeText(String str) {
        return str != null && !SIGNED_URL_PATTERN.matcher(str).find();
    }

    /**
     * Wraps the checked JSONException in an unchecked one, so callers need no try block.
     */
    public static void putOrThrow(JSONObject jSONObject, String str, Object obj) {
        try {
            jSONObject.put(str, obj);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The parsed array is cached in accounts. A stored string longer than 12,000,000 chars, or one
     * that fails to parse, becomes an empty array.
     */
    public final JSONArray getAccounts() {
        JSONArray jSONArray = this.accounts;
        if (jSONArray != null) {
            return jSONArray;
        }
        try {
            String string = this.preferences.prefs.getString("accounts", "[]");
            this.accounts = string != null && string.length() <= 12000000 ? new JSONArray(string) : new JSONArray();
        } catch (Exception e) {
            this.accounts = new JSONArray();
        }
        return this.accounts;
    }

    /**
     * A null or empty account, no matching entry, or a matching entry without the key all yield a
     * fresh empty array.
     */
    public final JSONArray getAccountArray(String str, String str2) {
        JSONArray accounts = getAccounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject optJSONObject = accounts.optJSONObject(i);
            if (optJSONObject != null && !(str == null ? "" : str).isEmpty() && str.equals(optJSONObject.optString("account"))) {
                JSONArray optJSONArray = optJSONObject.optJSONArray(str2);
                return optJSONArray == null ? new JSONArray() : optJSONArray;
            }
        }
        return new JSONArray();
    }

    /**
     * Keeps non-null objects whose field differs from the given value. A null value counts as "",
     * so entries that lack the field are then dropped too.
     */
    public static JSONArray withoutChat(String str, String str2, JSONArray jSONArray) {
        JSONArray jSONArray2 = new JSONArray();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject optJSONObject = jSONArray.optJSONObject(i);
            if (optJSONObject != null && !(str2 == null ? "" : str2).equals(optJSONObject.optString(str))) {
                jSONArray2.put(optJSONObject);
            }
        }
        return jSONArray2;
    }

    public final void saveAccountArray(String str, String str2, JSONArray jSONArray) {
        // A null or empty account name saves nothing.
        if ((str == null ? "" : str).isEmpty()) {
            return;
        }
        JSONArray accounts = getAccounts();
        JSONArray jSONArray2 = new JSONArray();
        JSONObject jSONObject = new JSONObject();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject optJSONObject = accounts.optJSONObject(i);
            if (optJSONObject != null) {
                if (str.equals(optJSONObject.optString("account"))) {
                    // An existing entry is reused so its other arrays survive, and it is left out
                    // of the copy so it can be appended last.
                    jSONObject = optJSONObject;
                } else {
                    jSONArray2.put(optJSONObject);
                }
            }
        }
        putOrThrow(jSONObject, "account", str);
        putOrThrow(jSONObject, str2, jSONArray);
        JSONArray optJSONArray2 = jSONObject.optJSONArray("drafts");
        // Drop the oldest drafts until the account entry fits the size limit
        while (jSONObject.toString().length() > 2000000 && optJSONArray2 != null && optJSONArray2.length() > 0) {
            optJSONArray2 = lastItems(optJSONArray2, optJSONArray2.length() - 1);
            putOrThrow(jSONObject, "drafts", optJSONArray2);
        }
        jSONArray2.put(jSONObject);
        // Because the saved account was appended last, the cap of five never drops it.
        JSONArray lastItems = lastItems(jSONArray2, 5);
        this.accounts = lastItems;
        this.preferences.prefs.edit().putString("accounts", lastItems.toString()).apply();
    }

    public static boolean isValidKey(String str) {
        // Rejects null, empty, longer than 256 chars, anything containing "://", any char that
        // ControlCharPredicate accepts, and anything isSafeText rejects.
        return str != null && !str.isEmpty() && str.length() <= 256 && !str.contains("://") && str.chars().noneMatch(new ControlCharPredicate()) && isSafeText(str);
    }

    public final synchronized ArrayList getFollowups(String str) {
        ArrayList arrayList = new ArrayList();
        JSONArray accountArray = getAccountArray(str, "followups");
        // Walks newest first over at most the last 200 entries; with 250 entries it visits indices
        // 249 down to 50. Entries with an invalid chat or message are skipped.
        for (int length = accountArray.length() - 1; length >= Math.max(0, accountArray.length() - 200); length--) {
            JSONObject optJSONObject = accountArray.optJSONObject(length);
            if (optJSONObject != null && isValidKey(optJSONObject.optString("chat")) && isValidKey(optJSONObject.optString("message"))) {
                arrayList.add(new FollowupItem(optJSONObject));
            }
        }
        return arrayList;
    }

    public static boolean matchesFollowup(JSONObject jSONObject, FollowupItem item) {
        return jSONObject != null && item.chat.equals(jSONObject.optString("chat")) && item.message.equals(jSONObject.optString("message"));
    }

    public final synchronized FollowupItem findFollowup(String str, String str2, ChatMessage chatMessage) {
        // Since getFollowups lists newest first, the newest matching follow-up wins.
        for (FollowupItem item : (ArrayList<FollowupItem>) getFollowups(str)) {
            if (item.chat.equals(str2) && item.matches(chatMessage)) {
                return item;
            }
        }
        return null;
    }

    public final synchronized void setFollowupResolved(String str, FollowupItem item, boolean z) {
        JSONArray accountArray = getAccountArray(str, "followups");
        for (int i = 0; i < accountArray.length(); i++) {
            JSONObject optJSONObject = accountArray.optJSONObject(i);
            // Every entry with the same chat and message is marked, then the whole array is saved
            // back.
            if (matchesFollowup(optJSONObject, item)) {
                putOrThrow(optJSONObject, "resolved", Boolean.valueOf(z));
            }
        }
        saveAccountArray(str, "followups", accountArray);
    }

    public final synchronized DraftEntry getDraft(String str, String str2) {
        JSONArray accountArray = getAccountArray(str, "drafts");
        for (int i = 0; i < accountArray.length(); i++) {
            JSONObject optJSONObject = accountArray.optJSONObject(i);
            // An entry for this chat that is too long or unsafe is skipped, and the search
            // continues. With none left, an empty draft with "[]" formatting is returned.
            if (optJSONObject != null && (str2 == null ? "" : str2).equals(optJSONObject.optString("chat"))) {
                String optString = optJSONObject.optString("text");
                String optString2 = optJSONObject.optString("formatting", "[]");
                if (optString.length() <= 12000 && optString2.length() <= 32768 && isSafeText(optString) && isSafeText(optString2)) {
                    return new DraftEntry(optString, optString2, optJSONObject.optString("revision"), optJSONObject.optString("reply"));
                }
            }
        }
        return new DraftEntry("", "[]", "", "");
    }
}
