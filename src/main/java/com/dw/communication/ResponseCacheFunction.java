/*
 * Before the lookup it checks that the given conversation is still the open chat and still listed,
 * and it rebinds the action store to the current session and conversation. It then reads an entry
 * keyed by conversation id and sender name, and returns the entry's category and description
 * joined by a newline.
 */
package com.dw.communication;

import java.util.function.Function;

import app.dispatch.ResultCache;

/**
 * Returns the cached response text for a thread entry of the active chat, or an empty string.
 */
public final class ResponseCacheFunction implements Function {
    public final MainActivity activity;
    public final Conversation2 target;

    public ResponseCacheFunction(MainActivity activity, Conversation2 target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final Object apply(Object o) {
        MainActivity self = activity;
        Conversation2 chat = target;
        ChatMessage t = (ChatMessage) o;

        // The lookup goes ahead only when a session exists and the given chat is the open one and
        // still in groups.
        boolean ok = self.currentSession != null && self.currentChat == chat
                && self.groups.contains(chat);
        if (!ok) {
            return "";
        }
        // Rebind the cache to the current session and conversation before the lookup.
        self.actionStore.updateKey(self.currentSession, self.computeConversationKey() + "\n" + self.session.resolveSupabaseUrl());
        ResultCache cache = self.actionStore;
        boolean allowOnDevice = self.session.isOnDeviceTranslationEnabled();
        // The lookup and any removal happen while holding the cache's lock.
        synchronized (cache) {
            if (cache.key == null || chat == null || chat.id == null || t == null) {
                return "";
            }
            // The key is the id length, a colon, the id and then the sender name. Example: id ab
            // with sender c gives 2:abc.
            String id = chat.id.length() + ":" + chat.id
                    + AppPrefs.bestSenderName(t);
            DescriptorRecord entry = (DescriptorRecord) cache.pending.get(id);
            if (entry == null) {
                return "";
            }
            // Stale entries are dropped and counted.
            if (!chat.messages.contains(t)
                    || !AppPrefs.isVoiceNote(t, allowOnDevice)
                    || !entry.name.equals(ResultCache.fingerprint(t))) {
                // An entry is stale if its message is gone from the chat, no longer passes the
                // voice note check under the on-device setting, or has a fingerprint that differs
                // from the stored name.
                cache.removeEntry(id);
                cache.generation++;
                return "";
            }
            return entry.category + "\n" + entry.description;
        }
    }
}
