/*
 * Keeps a signed-in user's local data in SharedPreferences: a contact list and a conversation list
 * as JSON strings, the session through SecureStore, and one sync cursor per conversation. The
 * constructor runs the one-time cleanups before anything is read. Conversations are read with
 * loadConversations, and changes go through updateConversationCache, which publishes the list in
 * static fields and queues at most one flush task on a single background thread;
 * conversationsToJson and copyConversations turn lists back into JSON or into separate copies. The
 * rule that trims old messages is applied on load, on copy and in the sync fingerprint.
 */
package com.dw.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance shares the static executor, flush flag and conversation cache, so several
 * AccountStore objects made from different contexts still feed one flush queue.
 */
public final class AccountStore {
    /**
     * Names the plain preferences file and is also passed to SecureStore together with the
     * separate secrets file name.
     */
    private static final String PREFS_NAME = "dw_local_store";
    private static final String SECRETS_PREFS_NAME = "dw_local_store_secrets_v1";
    private static final String KEY_USERS = "users_json";
    private static final String KEY_CONVERSATIONS = "conversations_json";
    private static final String KEY_SESSION = "session_json";
    private static final String MESSAGE_SYNC_CURSOR_PREFIX = "message_sync_cursor_v1_";
    private static final String MESSAGE_SYNC_FINGERPRINT_PREFIX = "message_sync_fingerprint_v1_";
    private static final String KEY_MIGRATION_VERSION = "migration_version";
    /**
     * Stored under KEY_MIGRATION_VERSION; a stored value below this number makes the constructor
     * run every cleanup step again.
     */
    private static final int CURRENT_MIGRATION_VERSION = 4;
    /**
     * A single worker thread runs the queued flush tasks one at a time, in the order they were
     * submitted.
     */
    public static final ExecutorService syncExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(4));
    /**
     * Set by scheduleFlush when it queues a task; while it stays true, further calls queue
     * nothing.
     */
    public static final AtomicBoolean flushScheduled = new AtomicBoolean(false);
    /**
     * Volatile so a list published on one thread is seen by the flush thread without further
     * locking.
     */
    public static volatile List<Conversation2> cachedConversations;
    /**
     * Grows by one on every updateConversationCache call, so two readings that differ show that
     * the cache was replaced in between.
     */
    public static final AtomicLong cacheVersion = new AtomicLong(0);

    public final SharedPreferences prefs;
    public final SecureStore secureStore;

    public AccountStore(Context context) {
        Context appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        secureStore = new SecureStore(appContext, PREFS_NAME, SECRETS_PREFS_NAME);
        // The class lock lets only one constructor at a time check and run the cleanup, even when
        // stores are built on several threads.
        synchronized (AccountStore.class) {
            if (prefs.getInt(KEY_MIGRATION_VERSION, 0) < CURRENT_MIGRATION_VERSION) {
                // The users key must exist before the cleanups run, since each of them reads it
                // with a default of an empty array.
                if (!prefs.contains(KEY_USERS)) {
                    saveUsers(new ArrayList<Contact>());
                }
                // The order matters: each step reads KEY_USERS again, and apply() updates the
                // in-memory preferences at once, so the next step sees the previous step's result.
                // Running the steps a second time finds nothing left to change.
                removeLegacyAccounts();
                removeLocalOnlyUsers();
                removeLegacyPasswords();
                // Written only after all three steps, so a crash before this point makes the next
                // start run the whole cleanup again.
                prefs.edit().putInt(KEY_MIGRATION_VERSION, CURRENT_MIGRATION_VERSION).apply();
            }
        }
    }

    public static String normalizeKey(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.US);
    }

    public static String buildSyncKey(String prefix, String email, String objectId) {
        String source = normalizeKey(email) + "|" + (objectId == null ? "" : objectId.trim());
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(prefix);
            for (byte value : hash) {
                // Masking with 0xff turns a negative byte into 0 to 255, so each byte gives
                // exactly two hex digits.
                builder.append(String.format(Locale.US, "%02x", value & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return prefix + Integer.toHexString(source.hashCode());
        }
    }

    /**
     * The length prefix keeps field boundaries unambiguous: "ab" gives "2:ab|" and null gives
     * "0:|", so the fields "a|" and "" can never encode the same text as "a" and "|".
     */
    public static void appendLengthPrefixed(String value, StringBuilder builder) {
        String safe = value == null ? "" : value;
        builder.append(safe.length()).append(':').append(safe).append('|');
    }

    /**
     * Hashes the identity of the messages that loadConversations would keep: their remoteId,
     * clientMessageId, id and time, in list order. Messages that are null, or that
     * shouldKeepMessage would trim, are skipped, so trimming on reload does not change the result.
     */
    public static String messageFingerprint(List<ChatMessage> messages) {
        StringBuilder builder = new StringBuilder();
        int total = messages == null ? 0 : messages.size();
        int retained = 0;
        if (messages != null) {
            for (int index = 0; index < total; index++) {
                ChatMessage message = messages.get(index);
                if (message == null || !shouldKeepMessage(index, message.deliveryState, total)) continue;
                retained++;
                appendLengthPrefixed(message.remoteId, builder);
                appendLengthPrefixed(message.clientMessageId, builder);
                appendLengthPrefixed(message.id, builder);
                appendLengthPrefixed(message.time, builder);
            }
        }
        // The count of kept messages goes in front, so for example two messages are hashed as "2|"
        // followed by their fields; a null list gives "0|".
        builder.insert(0, retained + "|");
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte value : hash) {
                hex.append(String.format(Locale.US, "%02x", value & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return Integer.toHexString(builder.toString().hashCode());
        }
    }

    /**
     * Keeps the digits and marks an international number with "+". For example "+1 (555) 010"
     * gives "+1555010", "0044 20" gives "+4420" after the leading "00" is dropped, and "555-01"
     * gives "55501". A bare "+" or "00" gives "".
     */
    public static String normalizePhone(String phone) {
        if (phone == null) return "";
        String trimmed = phone.trim();
        String digits = trimmed.replaceAll("[^0-9]", "");
        if (trimmed.startsWith("+")) return digits.isEmpty() ? "" : "+" + digits;
        if (trimmed.startsWith("00")) {
            digits = digits.replaceFirst("^00", "");
            return digits.isEmpty() ? "" : "+" + digits;
        }
        return digits;
    }

    public static String currentTimeLabel() {
        // Gives a 24-hour label in the device's default time zone. A new formatter is made on each
        // call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /** A server time (an ISO-8601 instant) in the form of currentTimeLabel; other text, such as a label made here, as it is. */
    public static String timeLabel(String time) {
        try {
            // A null or unparsable value throws a RuntimeException from Instant.parse; the handler
            // below returns "" for null and the text unchanged otherwise, so "14:05" comes back as
            // "14:05".
            return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(java.time.Instant.parse(time).toEpochMilli()));
        } catch (RuntimeException e) {
            return time == null ? "" : time;
        }
    }

    /**
     * Missing fields get defaults: language "English", region "India", active true and admin
     * false. If the stored JSON is invalid, the users read before the bad entry are returned and
     * the rest are dropped after a log entry.
     */
    public final ArrayList<Contact> loadUsers() {
        if (!prefs.contains(KEY_USERS)) {
            saveUsers(new ArrayList<Contact>());
        }
        ArrayList<Contact> users = new ArrayList<Contact>();
        String json = prefs.getString(KEY_USERS, "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                users.add(new Contact(
                        object.optString("objectId"),
                        object.optString("email"),
                        object.optString("displayName"),
                        object.optString("language", "English"),
                        object.optString("region", "India"),
                        object.optString("phone"),
                        object.optString("avatarUrl"),
                        object.optString("avatarFileName"),
                        object.optString("nickname"),
                        object.optBoolean("admin"),
                        object.optBoolean("active", true)));
            }
        } catch (JSONException exception) {
            Log.w("DWLocalStore", "Stored user JSON is invalid", exception);
        }
        return users;
    }

    /**
     * Replaces the whole stored list. apply() updates the in-memory preferences at once and writes
     * to disk in the background.
     */
    public final void saveUsers(ArrayList<Contact> users) {
        JSONArray array = new JSONArray();
        for (Contact user : users) {
            JSONObject object = new JSONObject();
            try {
                object.put("email", user.email);
                object.put("objectId", user.objectId);
                object.put("displayName", user.displayName);
                object.put("nickname", user.nickname);
                object.put("admin", user.admin);
                object.put("active", user.active);
                object.put("language", user.language);
                object.put("region", user.region);
                object.put("phone", user.phone);
                object.put("avatarUrl", user.avatarUrl);
                object.put("avatarFileName", user.avatarFileName);
            } catch (JSONException exception) {
                Log.w("DWLocalStore", "Could not serialize a user record", exception);
            }
            array.put(object);
        }
        prefs.edit().putString(KEY_USERS, array.toString()).apply();
    }

    /**
     * Rebuilds the conversations from JSON, skipping messages that shouldKeepMessage trims. When
     * anything was trimmed, the trimmed list is published to the cache, which queues a flush. An
     * empty or missing value also publishes an empty list, so every such call queues a flush if
     * none is pending.
     */
    public final ArrayList<Conversation2> loadConversations() {
        String json = prefs.getString(KEY_CONVERSATIONS, "");
        if (json == null || json.isEmpty()) {
            ArrayList<Conversation2> empty = new ArrayList<Conversation2>();
            updateConversationCache(empty);
            return empty;
        }

        ArrayList<Conversation2> conversations = new ArrayList<Conversation2>();
        boolean sanitizedUnsyncedMessage = false;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Conversation2 conversation = new Conversation2(
                        object.optString("id"),
                        object.optString("title"),
                        object.optString("subtitle"),
                        object.optString("type"),
                        object.optInt("unread"),
                        object.optBoolean("pinned"));
                ArrayList<ChatMessage> messages = conversation.messages;
                ArrayList<String> admins = conversation.admins;
                conversation.peerEmail = object.optString("peerEmail");
                conversation.peerLanguage = object.optString("peerLanguage");
                conversation.translationLanguage = object.optString("translationLanguage");
                conversation.muted = object.optBoolean("muted");
                conversation.archived = object.optBoolean("archived");
                conversation.peerNickname = object.optString("peerNickname");
                conversation.avatarUrl = object.optString("avatarUrl");
                conversation.lastActivityAt = object.optString("lastActivityAt");
                conversation.ownerEmail = object.optString("ownerEmail");
                // A missing role reads as "member"; every capability flag below defaults to false.
                conversation.viewerRole = object.optString("viewerRole", "member");
                conversation.canInvite = object.optBoolean("canInvite");
                conversation.canManageMembers = object.optBoolean("canManageMembers");
                conversation.canManageAdmins = object.optBoolean("canManageAdmins");
                conversation.canRename = object.optBoolean("canRename");
                conversation.canLeave = object.optBoolean("canLeave");
                JSONArray storedAdmins = object.optJSONArray("admins");
                if (storedAdmins != null) {
                    for (int adminIndex = 0; adminIndex < storedAdmins.length(); adminIndex++) {
                        String admin = normalizeKey(storedAdmins.optString(adminIndex));
                        if (!admin.isEmpty() && !admins.contains(admin)) {
                            admins.add(admin);
                        }
                    }
                }
                JSONArray storedParticipants = object.optJSONArray("participants");
                if (storedParticipants != null) {
                    for (int participantIndex = 0; participantIndex < storedParticipants.length(); participantIndex++) {
                        String participant = storedParticipants.optString(participantIndex);
                        // Blank participants are skipped and the rest normalized; repeats are not
                        // filtered here.
                        if (participant != null && !participant.trim().isEmpty()) {
                            conversation.participants.add(normalizeKey(participant));
                        }
                    }
                }
                JSONArray messageArray = object.optJSONArray("messages");
                if (messageArray != null) {
                    // Example: with 200 stored messages this is 20. Indexes 0 to 19 are dropped
                    // unless their state is queued, sending or failed, so if three of them are
                    // queued, 183 messages are kept and the list is written back.
                    int firstMessageToKeep = Math.max(0, messageArray.length() - 180);
                    for (int messageIndex = 0; messageIndex < messageArray.length(); messageIndex++) {
                        JSONObject messageObject = messageArray.getJSONObject(messageIndex);
                        // A message without a stored state counts as "sent", so an old message of
                        // that kind is trimmed.
                        String deliveryState = messageObject.optString("deliveryState", "sent");
                        if (!shouldKeepMessage(messageIndex, deliveryState, messageArray.length())) {
                            sanitizedUnsyncedMessage = true;
                            continue;
                        }
                        ChatMessage message = new ChatMessage(
                                messageObject.optString("id"),
                                messageObject.optString("sender"),
                                messageObject.optString("body"),
                                messageObject.optString("sourceLang"),
                                messageObject.optString("targetLang"),
                                messageObject.optString("translation"),
                                messageObject.optString("time"),
                                messageObject.optBoolean("mine"),
                                messageObject.optBoolean("read"),
                                messageObject.optString("mediaType"),
                                messageObject.optString("mediaUrl"),
                                deliveryState);
                        message.remoteId = messageObject.optString("remoteId");
                        message.clientMessageId = messageObject.optString("clientMessageId");
                        message.senderEmail = messageObject.optString("senderEmail");
                        message.senderNickname = messageObject.optString("senderNickname");
                        message.attachments = message.entities = messageObject.optJSONArray("formatting") == null
                                ? "[]" : messageObject.optJSONArray("formatting").toString();
                        message.sendAttempts = messageObject.optInt("sendAttempts");
                        message.lastSendAttemptAt = messageObject.optLong("lastSendAttemptAt");
                        message.sendError = messageObject.optString("sendError");
                        message.deliveredAt = messageObject.optString("deliveredAt");
                        message.readAt = messageObject.optString("readAt");
                        message.readByCount = messageObject.optInt("readByCount");
                        message.replyToText = messageObject.optString("replyToText");
                        message.reaction = messageObject.optString("reaction");
                        message.myReaction = messageObject.optString("myReaction");
                        message.reactionCount = messageObject.optInt("reactionCount");
                        message.starred = messageObject.optBoolean("starred");
                        message.important = messageObject.optBoolean("important");
                        message.edited = messageObject.optBoolean("edited");
                        message.deleted = messageObject.optBoolean("deleted");
                        message.fileName = messageObject.optString("fileName");
                        message.fileSize = messageObject.optLong("fileSize");
                        message.mediaExpiresAt = messageObject.optString("mediaExpiresAt");
                        // Stored under "localMediaPath", and conversationsToJson writes it back
                        // under the same name.
                        message.reference = messageObject.optString("localMediaPath");
                        message.mediaExpired = messageObject.optBoolean("mediaExpired");
                        message.viewOnce = messageObject.optBoolean("viewOnce");
                        message.viewOnceAvailable = messageObject.optBoolean("viewOnceAvailable");
                        message.viewOnceOpened = messageObject.optBoolean("viewOnceOpened");
                        message.viewOnceOpenedByCount = messageObject.optInt("viewOnceOpenedByCount");
                        message.viewOnceLabel = messageObject.optString("viewOnceLabel");
                        message.formId = messageObject.optString("formId");
                        message.formStatus = messageObject.optString("formStatus");
                        message.callId = messageObject.optString("callId");
                        message.callType = messageObject.optString("callType");
                        message.callState = messageObject.optString("callState");
                        message.callDurationSeconds = messageObject.optInt("callDurationSeconds");
                        message.forwarded = messageObject.optBoolean("forwarded");
                        message.forwardedFromMessageId = messageObject.optString("forwardedFromMessageId");
                        message.translationUserSelected = messageObject.optBoolean("translationUserSelected");
                        message.translationFailedTarget = messageObject.optString("translationFailedTarget");
                        message.translationEngine = messageObject.optString("translationEngine");
                        message.assistGenerated = messageObject.optBoolean("assistGenerated");
                        messages.add(message);
                    }
                    if (firstMessageToKeep > 0 && messages.size() < messageArray.length()) {
                        sanitizedUnsyncedMessage = true;
                    }
                }
                conversations.add(conversation);
            }
        } catch (JSONException exception) {
            Log.w("DWLocalStore", "Stored conversation JSON is invalid", exception);
        }
        if (conversations.isEmpty()) {
            conversations = new ArrayList<Conversation2>();
        }
        if (sanitizedUnsyncedMessage) {
            updateConversationCache(conversations);
        }
        return conversations;
    }

    // Only the newest 180 messages are kept, plus older ones that are still queued, sending or failed.
    public static boolean shouldKeepMessage(int index, String deliveryState, int total) {
        String state = deliveryState == null ? "" : deliveryState.trim().toLowerCase(Locale.US);
        boolean oldEnoughToTrim = index < Math.max(0, total - 180);
        return !oldEnoughToTrim
                || "queued".equals(state)
                || "sending".equals(state)
                || "failed".equals(state);
    }

    /**
     * The list is published by reference, not copied, so later changes by the caller are visible
     * to the flush.
     */
    public final void updateConversationCache(ArrayList<Conversation2> conversations) {
        cachedConversations = conversations;
        cacheVersion.incrementAndGet();
        scheduleFlush();
    }

    public final void scheduleFlush() {
        // Only the caller that changes the flag from false to true submits a task; while the flag
        // stays true, other calls rely on that pending task.
        if (!flushScheduled.compareAndSet(false, true)) return;
        ServiceTaskRunnable task = new ServiceTaskRunnable(this, 13);
        syncExecutor.execute(task);
    }

    /**
     * Writes the same field names that loadConversations reads, so a round trip keeps every field
     * listed there. Admins and participants are written in normalized form.
     */
    public static String conversationsToJson(List<Conversation2> conversations) {
        JSONArray array = new JSONArray();
        for (Conversation2 conversation : conversations) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", conversation.id);
                object.put("title", conversation.title);
                object.put("subtitle", conversation.subtitle);
                object.put("type", conversation.type);
                object.put("unread", conversation.unreadCount);
                object.put("pinned", conversation.pinned);
                object.put("muted", conversation.muted);
                object.put("archived", conversation.archived);
                object.put("peerEmail", conversation.peerEmail);
                object.put("peerLanguage", conversation.peerLanguage);
                object.put("translationLanguage", conversation.translationLanguage);
                object.put("peerNickname", conversation.peerNickname);
                object.put("avatarUrl", conversation.avatarUrl);
                object.put("lastActivityAt", conversation.lastActivityAt);
                object.put("ownerEmail", conversation.ownerEmail);
                object.put("viewerRole", conversation.viewerRole);
                object.put("canInvite", conversation.canInvite);
                object.put("canManageMembers", conversation.canManageMembers);
                object.put("canManageAdmins", conversation.canManageAdmins);
                object.put("canRename", conversation.canRename);
                object.put("canLeave", conversation.canLeave);
                JSONArray admins = new JSONArray();
                for (String admin : conversation.admins) {
                    admins.put(normalizeKey(admin));
                }
                object.put("admins", admins);
                JSONArray participants = new JSONArray();
                for (String participant : conversation.participants) {
                    participants.put(normalizeKey(participant));
                }
                object.put("participants", participants);
                JSONArray messageArray = new JSONArray();
                for (ChatMessage message : conversation.messages) {
                    JSONObject messageObject = new JSONObject();
                    messageObject.put("id", message.id);
                    messageObject.put("remoteId", message.remoteId);
                    messageObject.put("clientMessageId", message.clientMessageId);
                    messageObject.put("sender", message.sender);
                    messageObject.put("senderEmail", message.senderEmail);
                    messageObject.put("senderNickname", message.senderNickname);
                    messageObject.put("body", message.body);
                    try {
                        // The formatting field is parsed back into a JSON array; text that is not
                        // a valid array is logged and stored as an empty array, so one bad message
                        // does not fail the whole conversation.
                        messageObject.put("formatting", new JSONArray(message.attachments == null ? "[]" : message.attachments));
                    } catch (JSONException invalidFormatting) {
                        Log.w("DWLocalStore", "Stored message formatting is invalid", invalidFormatting);
                        messageObject.put("formatting", new JSONArray());
                    }
                    messageObject.put("sourceLang", message.sourceLang);
                    messageObject.put("targetLang", message.targetLang);
                    messageObject.put("translation", message.translation);
                    messageObject.put("time", message.time);
                    messageObject.put("mine", message.mine);
                    messageObject.put("read", message.read);
                    messageObject.put("mediaType", message.mediaType);
                    messageObject.put("mediaUrl", message.mediaUrl);
                    messageObject.put("deliveryState", message.deliveryState);
                    messageObject.put("sendAttempts", message.sendAttempts);
                    messageObject.put("lastSendAttemptAt", message.lastSendAttemptAt);
                    messageObject.put("sendError", message.sendError);
                    messageObject.put("deliveredAt", message.deliveredAt);
                    messageObject.put("readAt", message.readAt);
                    messageObject.put("readByCount", message.readByCount);
                    messageObject.put("replyToText", message.replyToText);
                    messageObject.put("reaction", message.reaction);
                    messageObject.put("myReaction", message.myReaction);
                    messageObject.put("reactionCount", message.reactionCount);
                    messageObject.put("starred", message.starred);
                    messageObject.put("important", message.important);
                    messageObject.put("edited", message.edited);
                    messageObject.put("deleted", message.deleted);
                    messageObject.put("fileName", message.fileName);
                    messageObject.put("fileSize", message.fileSize);
                    messageObject.put("mediaExpiresAt", message.mediaExpiresAt);
                    messageObject.put("localMediaPath", message.reference);
                    messageObject.put("mediaExpired", message.mediaExpired);
                    messageObject.put("viewOnce", message.viewOnce);
                    messageObject.put("viewOnceAvailable", message.viewOnceAvailable);
                    messageObject.put("viewOnceOpened", message.viewOnceOpened);
                    messageObject.put("viewOnceOpenedByCount", message.viewOnceOpenedByCount);
                    messageObject.put("viewOnceLabel", message.viewOnceLabel);
                    messageObject.put("formId", message.formId);
                    messageObject.put("formStatus", message.formStatus);
                    messageObject.put("callId", message.callId);
                    messageObject.put("callType", message.callType);
                    messageObject.put("callState", message.callState);
                    messageObject.put("callDurationSeconds", message.callDurationSeconds);
                    messageObject.put("forwarded", message.forwarded);
                    messageObject.put("forwardedFromMessageId", message.forwardedFromMessageId);
                    messageObject.put("translationUserSelected", message.translationUserSelected);
                    messageObject.put("translationFailedTarget", message.translationFailedTarget);
                    messageObject.put("translationEngine", message.translationEngine);
                    // Written only when true; on load a missing key reads as false, so the result
                    // after a round trip is the same.
                    if (message.assistGenerated) {
                        messageObject.put("assistGenerated", true);
                    }
                    messageArray.put(messageObject);
                }
                object.put("messages", messageArray);
            } catch (JSONException exception) {
                Log.w("DWLocalStore", "Could not serialize a conversation", exception);
            }
            array.put(object);
        }
        return array.toString();
    }

    /**
     * The copies share no lists or message objects with the source, so the caller can change them
     * while the original list is being flushed; string values are shared, since Java strings
     * cannot change. Null conversations and null messages are skipped, and the same trimming as on
     * load is applied.
     */
    public static ArrayList<Conversation2> copyConversations(List<Conversation2> source) {
        ArrayList<Conversation2> copy = new ArrayList<Conversation2>();
        if (source == null) return copy;
        // Looping over a toArray snapshot, not the list's iterator, means later changes to the
        // list don't affect this loop.
        for (Conversation2 original : source.toArray(new Conversation2[0])) {
            if (original == null) continue;
            Conversation2 item = new Conversation2(
                    original.id,
                    original.title,
                    original.subtitle,
                    original.type,
                    original.unreadCount,
                    original.pinned);
            item.peerEmail = original.peerEmail;
            item.peerLanguage = original.peerLanguage;
            item.translationLanguage = original.translationLanguage;
            item.muted = original.muted;
            item.archived = original.archived;
            item.peerNickname = original.peerNickname;
            item.avatarUrl = original.avatarUrl;
            item.lastActivityAt = original.lastActivityAt;
            item.ownerEmail = original.ownerEmail;
            item.viewerRole = original.viewerRole;
            item.canInvite = original.canInvite;
            item.canManageMembers = original.canManageMembers;
            item.canManageAdmins = original.canManageAdmins;
            item.canRename = original.canRename;
            item.canLeave = original.canLeave;
            ArrayList<String> admins = new ArrayList<String>(original.admins);
            item.admins.addAll(admins);
            ArrayList<String> participants = new ArrayList<String>(original.participants);
            item.participants.addAll(participants);
            // The messages are also taken as a snapshot, and shouldKeepMessage is given the
            // snapshot's length, so the cutoff matches the array being copied.
            ChatMessage[] messages = original.messages.toArray(new ChatMessage[0]);
            int total = messages.length;
            for (int index = 0; index < total; index++) {
                ChatMessage message = messages[index];
                if (message == null || !shouldKeepMessage(index, message.deliveryState, total)) continue;
                ChatMessage messageCopy = new ChatMessage(
                        message.id,
                        message.sender,
                        message.body,
                        message.sourceLang,
                        message.targetLang,
                        message.translation,
                        message.time,
                        message.mine,
                        message.read,
                        message.mediaType,
                        message.mediaUrl,
                        message.deliveryState);
                messageCopy.remoteId = message.remoteId;
                messageCopy.clientMessageId = message.clientMessageId;
                messageCopy.senderEmail = message.senderEmail;
                messageCopy.senderNickname = message.senderNickname;
                messageCopy.attachments = message.attachments;
                messageCopy.sendAttempts = message.sendAttempts;
                messageCopy.lastSendAttemptAt = message.lastSendAttemptAt;
                messageCopy.sendError = message.sendError;
                messageCopy.deliveredAt = message.deliveredAt;
                messageCopy.readAt = message.readAt;
                messageCopy.readByCount = message.readByCount;
                messageCopy.replyToText = message.replyToText;
                messageCopy.reaction = message.reaction;
                messageCopy.myReaction = message.myReaction;
                messageCopy.reactionCount = message.reactionCount;
                messageCopy.starred = message.starred;
                messageCopy.important = message.important;
                messageCopy.edited = message.edited;
                messageCopy.deleted = message.deleted;
                messageCopy.fileName = message.fileName;
                messageCopy.fileSize = message.fileSize;
                messageCopy.mediaExpiresAt = message.mediaExpiresAt;
                messageCopy.reference = message.reference;
                messageCopy.mediaExpired = message.mediaExpired;
                messageCopy.viewOnce = message.viewOnce;
                messageCopy.viewOnceAvailable = message.viewOnceAvailable;
                messageCopy.viewOnceOpened = message.viewOnceOpened;
                messageCopy.viewOnceOpenedByCount = message.viewOnceOpenedByCount;
                messageCopy.viewOnceLabel = message.viewOnceLabel;
                messageCopy.formId = message.formId;
                messageCopy.formStatus = message.formStatus;
                messageCopy.callId = message.callId;
                messageCopy.callType = message.callType;
                messageCopy.callState = message.callState;
                messageCopy.callDurationSeconds = message.callDurationSeconds;
                messageCopy.forwarded = message.forwarded;
                messageCopy.forwardedFromMessageId = message.forwardedFromMessageId;
                messageCopy.translationUserSelected = message.translationUserSelected;
                messageCopy.translationFailedTarget = message.translationFailedTarget;
                messageCopy.translationEngine = message.translationEngine;
                messageCopy.assistGenerated = message.assistGenerated;
                item.messages.add(messageCopy);
            }
            copy.add(item);
        }
        return copy;
    }

    /**
     * Returns null when no session is stored or its JSON is invalid. A missing backendProvider
     * defaults to a fixed provider name when "remote" is true and to "" otherwise; discoverable
     * defaults to false and contactMatchable to true.
     */
    public final Session loadSession() {
        String json = secureStore.getSecurePreference(KEY_SESSION, "");
        if (json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Session session = new Session(
                    object.optString("email"),
                    object.optString("displayName"),
                    object.optBoolean("admin"),
                    object.optString("objectId"),
                    object.optString("sessionToken"),
                    object.optBoolean("remote"),
                    object.optString("phone"),
                    object.optString("avatarUrl"),
                    object.optString("avatarFileName"),
                    object.optString("avatarLocalPath"),
                    object.optString("language", "English"),
                    object.optString("backendProvider",
                            object.optBoolean("remote") ? "back4app" : ""),
                    object.optString("refreshToken"),
                    object.optString("nickname"),
                    object.optString("region"),
                    object.optString("area"),
                    object.optBoolean("discoverable", false),
                    object.optBoolean("contactMatchable", true));
            session.organizationId = object.optString("organizationId");
            return session;
        } catch (JSONException exception) {
            Log.w("DWLocalStore", "Stored session JSON is invalid", exception);
            return null;
        }
    }

    /**
     * A field that fails to serialize is logged, and the object built so far is still stored.
     */
    public final void saveSession(Session session) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", session.email);
            object.put("displayName", session.displayName);
            object.put("nickname", session.nickname);
            object.put("admin", session.admin);
            object.put("objectId", session.objectId);
            object.put("sessionToken", session.sessionToken);
            object.put("remote", session.remote);
            object.put("phone", session.phone);
            object.put("avatarUrl", session.avatarUrl);
            object.put("avatarFileName", session.avatarFileName);
            object.put("avatarLocalPath", session.avatarLocalPath);
            object.put("language", session.language);
            object.put("backendProvider", session.backendProvider);
            object.put("refreshToken", session.refreshToken);
            object.put("region", session.region);
            object.put("area", session.area);
            object.put("discoverable", session.discoverable);
            object.put("contactMatchable", session.contactMatchable);
            object.put("organizationId", session.organizationId);
        } catch (JSONException exception) {
            Log.w("DWLocalStore", "Could not serialize the current session", exception);
        }
        secureStore.putSecurePreference(KEY_SESSION, object.toString(), true);
    }

    public final void clearSession() {
        // The session is removed synchronously with commit().
        ((SharedPreferences) secureStore.storage).edit().remove(KEY_SESSION).commit();
    }

    /**
     * Sign-out: the session, the kept contacts and chats, and the conversation cache. The cache
     * gets an empty list, so a flush under way writes that last instead of the old chats.
     */
    public final void clear() {
        // The order of these steps is covered by the comment above.
        updateConversationCache(new ArrayList<Conversation2>());
        // commit() removes both keys before the session is cleared below.
        prefs.edit().remove(KEY_USERS).remove(KEY_CONVERSATIONS).commit();
        clearSession();
    }

    /**
     * Returns the stored cursor only if a fingerprint was saved with it and that fingerprint still
     * matches the given messages. For example, if a kept message's id has changed, the hashes
     * differ and "" is returned. In that case any stale cursor or fingerprint is deleted, so the
     * pair is never left half-valid.
     */
    public final String getSyncCursor(String email, String objectId, ArrayList<ChatMessage> messages) {
        String cursorKey = buildSyncKey(MESSAGE_SYNC_CURSOR_PREFIX, email, objectId);
        String fingerprintKey = buildSyncKey(MESSAGE_SYNC_FINGERPRINT_PREFIX, email, objectId);
        String cursor = prefs.getString(cursorKey, "");
        String storedFingerprint = prefs.getString(fingerprintKey, "");
        String currentFingerprint = messageFingerprint(messages);
        if (!cursor.isEmpty() && !storedFingerprint.isEmpty()
                && storedFingerprint.equals(currentFingerprint)) {
            return cursor;
        }
        if (!cursor.isEmpty() || !storedFingerprint.isEmpty()) {
            prefs.edit().remove(cursorKey).remove(fingerprintKey).apply();
        }
        return "";
    }

    /**
     * The cursor is stored with a fingerprint of the messages it belongs to, which getSyncCursor
     * checks later. A null or blank cursor removes both keys instead.
     */
    public final void saveSyncCursor(String email, String objectId, String cursor,
                                     ArrayList<ChatMessage> messages) {
        String safeCursor = cursor == null ? "" : cursor.trim();
        String cursorKey = buildSyncKey(MESSAGE_SYNC_CURSOR_PREFIX, email, objectId);
        String fingerprintKey = buildSyncKey(MESSAGE_SYNC_FINGERPRINT_PREFIX, email, objectId);
        if (safeCursor.isEmpty()) {
            prefs.edit().remove(cursorKey).remove(fingerprintKey).apply();
            return;
        }
        prefs.edit()
                .putString(cursorKey, safeCursor)
                .putString(fingerprintKey, messageFingerprint(messages))
                .apply();
    }

    /**
     * Drops user entries whose normalized email matches either of the two fixed addresses, and
     * conversations whose id is one of three fixed ids. Each list is written back only if
     * something was removed. Invalid JSON leaves that list unchanged after a log entry.
     */
    public final void removeLegacyAccounts() {
        String usersJson = prefs.getString(KEY_USERS, "[]");
        try {
            JSONArray array = new JSONArray(usersJson);
            JSONArray retained = new JSONArray();
            boolean removedLegacy = false;
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                String email = normalizeKey(object.optString("email"));
                if ("legacy.one@demo.example".equals(email) || "legacy.two@demo.example".equals(email)) {
                    removedLegacy = true;
                    continue;
                }
                retained.put(object);
            }
            if (removedLegacy) {
                prefs.edit().putString(KEY_USERS, retained.toString()).apply();
            }
        } catch (JSONException exception) {
            Log.w("DWLocalStore", "Could not inspect legacy users", exception);
        }

        String conversationJson = prefs.getString(KEY_CONVERSATIONS, "");
        // No stored conversations means there is nothing to filter.
        if (conversationJson == null || conversationJson.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(conversationJson);
            JSONArray retained = new JSONArray();
            boolean removedDemo = false;
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                String id = object.optString("id");
                if ("ops".equals(id) || "china-team".equals(id) || "supplier".equals(id)) {
                    removedDemo = true;
                    continue;
                }
                retained.put(object);
            }
            if (removedDemo) {
                prefs.edit().putString(KEY_CONVERSATIONS, retained.toString()).apply();
            }
        } catch (JSONException exception) {
            Log.w("DWLocalStore", "Could not inspect legacy conversations", exception);
        }
    }

    /** Removes stored users that have no objectId. */
    public final void removeLocalOnlyUsers() {
        String usersJson = prefs.getString(KEY_USERS, "[]");
        try {
            JSONArray array = new JSONArray(usersJson);
            JSONArray retained = new JSONArray();
            boolean removed = false;
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                // A missing objectId reads as "", so entries without the key are removed as well.
                if (object.optString("objectId").trim().isEmpty()) {
                    removed = true;
                    continue;
                }
                retained.put(object);
            }
            if (removed) {
                prefs.edit().putString(KEY_USERS, retained.toString()).apply();
            }
        } catch (JSONException exception) {
            Log.w("DWLocalStore", "Could not remove local-only users", exception);
        }
    }

    /** Removes any password hash still present in the stored users. */
    public final void removeLegacyPasswords() {
        String usersJson = prefs.getString(KEY_USERS, "[]");
        try {
            JSONArray array = new JSONArray(usersJson);
            boolean changed = false;
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                // Objects from getJSONObject are live parts of the array, so removing the key here
                // changes the array that is written back below.
                if (object.has("passwordHash")) {
                    object.remove("passwordHash");
                    changed = true;
                }
            }
            if (changed) {
                prefs.edit().putString(KEY_USERS, array.toString()).apply();
            }
        } catch (JSONException exception) {
            Log.w("DWLocalStore", "Could not remove legacy password metadata", exception);
        }
    }

}
