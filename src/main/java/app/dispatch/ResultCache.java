/*
 * Works in one of two modes, chosen by the constructor. In cache mode, records carry the
 * generation they were made under: isValid accepts a record only if that generation is still
 * current and a SHA-256 fingerprint of the matching message still agrees, while updateKey,
 * invalidate and removeMatching advance the generation. In scheduler mode, scheduleRemoval posts a
 * kind-0 DispatchRunnable that stops the launcher's run token after a delay, and cancelDelayed
 * withdraws it. Cache methods synchronize on the instance; scheduler methods lock on key.
 */
package app.dispatch;

import android.os.Handler;

import app.remote.TaskLauncher;
import app.scheduling.DelayedScheduler;
import app.work.RunToken;

import com.dw.communication.DescriptorRecord;
import com.dw.communication.PackedRecord;
import com.dw.communication.AppPrefs;
import com.dw.communication.Conversation2;
import com.dw.communication.ChatMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Used in two ways, chosen by the constructor: as a cache of records with a
 * generation counter, or as a scheduler of delayed stop calls per run token
 * (then {@code generation} holds the delay and {@code key} the lock).
 */
public final class ResultCache {
    /**
     * In cache mode this map is access-ordered, so reads move entries to the end; totalSize treats
     * its values as DescriptorRecords. In scheduler mode it maps run tokens to their posted
     * runnables.
     */
    public final LinkedHashMap pending;
    /**
     * Either a map of entry keys to PackedRecords or the DelayedScheduler whose handler runs the
     * delayed calls.
     */
    public final Object store;
    /**
     * Either the owner string compared by updateKey or the TaskLauncher that kind-0 runnables
     * stop.
     */
    public Object owner;
    /**
     * Either the invalidation counter records are stamped with, or the delay in milliseconds.
     */
    public long generation;
    /**
     * Either the identity object compared by updateKey or the lock that guards pending.
     */
    public Object key;

    public ResultCache() {
        this.pending = new LinkedHashMap<>(16, 0.75f, true);
        this.store = new LinkedHashMap();
        this.owner = "";
    }

    public ResultCache(DelayedScheduler runnableScheduler, TaskLauncher launcher) {
        // 90 minutes is 5,400,000 ms.
        long delayMillis = TimeUnit.MINUTES.toMillis(90L);
        this.pending = new LinkedHashMap();
        this.store = runnableScheduler;
        this.owner = launcher;
        this.generation = delayMillis;
        this.key = new Object();
    }

    /** Length-prefixed SHA-256 over the entry's fields and its file's size and modification time. */
    public static String fingerprint(ChatMessage c) {
        File file;
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            String path = c.reference;
            // A null or empty reference gives no file, so the last part hashes as empty.
            if ((path == null ? "" : path).isEmpty()) {
                file = null;
            } else {
                file = new File(c.reference);
            }
            // Each part is hashed as its byte-length digits, a separator byte, then its UTF-8
            // bytes. The length prefix keeps "ab","c" distinct from "a","bc", but null and "" hash
            // alike.
            for (String part : new String[]{c.statusDetail, c.reference, c.status, c.channel, Long.toString(c.fileSize), c.body, c.attachments, Boolean.toString(c.draft), Boolean.toString(c.hidden), file == null ? "" : file.length() + ":" + file.lastModified()}) {
                byte[] bytes = (part == null ? "" : part).getBytes(StandardCharsets.UTF_8);
                instance.update(Integer.toString(bytes.length).getBytes(StandardCharsets.US_ASCII));
                instance.update((byte) 58);
                instance.update(bytes);
            }
            return Base64.getEncoder().encodeToString(instance.digest());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply SHA-256, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    public static boolean matchesEntry(PackedRecord d, Conversation2 conversation, boolean flag) {
        // The message list is copied to an array before searching it. The first message whose best
        // sender name matches decides the result; if none matches, the result is false.
        if (conversation == null || !d.name.equals(conversation.title)) {
            return false;
        }
        for (ChatMessage c : (ChatMessage[]) conversation.messages.toArray(new ChatMessage[0])) {
            if (d.value.equals(AppPrefs.bestSenderName(c))) {
                return AppPrefs.isVoiceNote(c, flag) && d.extra.equals(fingerprint(c));
            }
        }
        return false;
    }

    public synchronized void updateKey(Object newKey, String newOwner) {
        // The key is compared by identity and the owner by equals. Any change clears everything
        // and bumps the generation, so records stamped earlier stop being valid.
        if (!(this.key == newKey && Objects.equals((String) this.owner, newOwner))) {
            clearAll();
            this.key = newKey;
            this.owner = newOwner;
        }
    }

    public void cancelDelayed(RunToken token) {
        Runnable runnable;
        // The entry is removed under the lock but the callback is unposted outside it. An unknown
        // token does nothing.
        synchronized (this.key) {
            runnable = (Runnable) this.pending.remove(token);
        }
        if (runnable != null) {
            ((Handler) ((DelayedScheduler) this.store).handler).removeCallbacks(runnable);
        }
    }

    public synchronized int totalSize() {
        int i;
        i = 0;
        for (DescriptorRecord d : (Collection<DescriptorRecord>) this.pending.values()) {
            // Sums the three string lengths over all pending values, giving 0 when empty.
            i = d.category.length() + d.description.length() + d.label.length() + i;
        }
        return i;
    }

    public synchronized void clearAll() {
        this.pending.clear();
        ((LinkedHashMap) this.store).clear();
        this.generation++;
        // A null key makes isValid fail until updateKey sets one.
        this.key = null;
        this.owner = "";
    }

    /**
     * Not synchronized itself; invalidate and removeMatching call it while holding the monitor.
     */
    public void removeEntry(String entryKey) {
        this.pending.remove(entryKey);
        ((LinkedHashMap) this.store).remove(entryKey);
    }

    public synchronized void invalidate(String head, String tail) {
        this.generation++;
        if (head != null) {
            // The key is built as length:head+tail, for example head "ab" and tail "x" give
            // "2:abx". The generation advances even when head is null.
            removeEntry(head.length() + ":" + head + tail);
        }
    }

    public synchronized void removeMatching(String name) {
        this.generation++;
        // The keys are copied first so removing entries does not alter the key set being iterated.
        for (String entryKey : new ArrayList<String>(((LinkedHashMap) this.store).keySet())) {
            if (((PackedRecord) ((LinkedHashMap) this.store).get(entryKey)).name.equals(name)) {
                removeEntry(entryKey);
            }
        }
    }

    public void scheduleRemoval(RunToken token) {
        DispatchRunnable runnable = new DispatchRunnable(this, token, 0);
        synchronized (this.key) {
            // The runnable is registered before posting, so cancelDelayed can find it.
            this.pending.put(token, runnable);
        }
        DelayedScheduler scheduler = (DelayedScheduler) this.store;
        long delay = this.generation;
        ((Handler) scheduler.handler).postDelayed(runnable, delay);
    }

    public synchronized boolean isValid(PackedRecord d, Conversation2 conversation, boolean flag) {
        boolean valid;
        // A record stamped at generation 4 fails once any invalidation has moved the counter to 5.
        if (d == null || d.timestamp != this.generation || this.key == null || !matchesEntry(d, conversation, flag)) {
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }
}
