/*
 * Produces smart-reply suggestions for a chat using ML Kit's smart reply generator, which is
 * created on first use and released by close. suggestReplies turns the last ten history entries
 * into generator messages and asks for suggestions only when the newest kept message came from the
 * peer. It returns distinct non-blank texts, and any failure yields an empty list.
 */
package com.dw.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.mlkit.nl.smartreply.internal.SmartReplyGeneratorImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public final class SmartReplyHelper implements AutoCloseable {
    public final Context context;
    public final ExecutorService executor;
    public final Handler handler;
    public final ConnectionPool settings;
    public SmartReplyGeneratorImpl replyGenerator;

    public SmartReplyHelper(MainActivity activity) {
        ConnectionPool executorSettings = new ConnectionPool(3);
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        context = activity.getApplicationContext();
        this.settings = executorSettings;
    }

    /**
     * Entries with blank text are skipped but keep their history index as the message position, so
     * gaps can appear in the numbering.
     */
    public ArrayList suggestReplies(ArrayList conversationHistory) {
        ArrayList arrayList = new ArrayList();
        try {
            if (this.replyGenerator == null) {
                this.replyGenerator = com.google.android.gms.internal.mlkit_genai_proofreading.ag.a();
            }
            ArrayList arrayList2 = new ArrayList();
            String str = null;
            // Only the last ten messages are passed to the generator
            for (int max = Math.max(0, conversationHistory.size() - 10); max < conversationHistory.size(); max++) {
                TokenInfo chatMessage = (TokenInfo) conversationHistory.get(max);
                // str holds the newest kept message's text only when it was local, and a later
                // peer message resets it to null. For example, [local "hi", peer "hey"] ends with
                // null, so suggestions are requested, while [peer "hey", local "ok"] ends with
                // "ok" and none are requested.
                String readText = JsonUtils.readText(chatMessage.label);
                if (!readText.isEmpty()) {
                    if (chatMessage.enabled) {
                        arrayList2.add(new conversation.ChatMessage(max, readText, conversation.ChatMessage.LOCAL_USER, true));
                        str = readText;
                    } else {
                        arrayList2.add(new conversation.ChatMessage(max, readText, "peer", false));
                        str = null;
                    }
                }
            }
            // Suggestions are only requested when the last message came from the peer
            if (!arrayList2.isEmpty() && str == null) {
                i5.c result = (i5.c) com.google.android.gms.internal.mlkit_genai_proofreading.j6_2.a(this.replyGenerator.g(arrayList2));
                if (result.b == 0) {
                    Iterator it = ((List) result.a).iterator();
                    while (it.hasNext()) {
                        String superscriptList = JsonUtils.readText(((i5.b_2) it.next()).a);
                        // Keeps the first occurrence of each text, in generator order.
                        if (JsonUtils.isNotBlank(superscriptList) && !arrayList.contains(superscriptList)) {
                            arrayList.add(superscriptList);
                        }
                    }
                }
            }
            return arrayList;
        } catch (Throwable th) {
            arrayList.clear();
            return arrayList;
        }
    }

    @Override
    public void close() {
        // The field is nulled after closing, so a second close does nothing and a later
        // suggestReplies creates a new generator.
        conversation.ReplyGenerator generator = this.replyGenerator;
        if (generator != null) {
            generator.close();
            this.replyGenerator = null;
        }
    }
}
