/*
 * Produces smart replies for a chat history. g checks that the generator is open, takes up to the
 * ten most recent messages, joins their trimmed text, identifies its language with the
 * LanguageIdentifierImpl, and hands the language task and the history to a ChunkInfo for the next
 * step. The constructor sends a creation event to MainThreadExecutor. close releases the tracked
 * ManagedResources on executor m and closes the language identifier. p and i log outcome events
 * through EventDispatcher and latencies through LatencyRecorder. Whether the generator is closed
 * is read from the task held by n's target.
 */
package com.google.mlkit.nl.smartreply.internal;

import android.os.SystemClock;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import app.async.AppContextHolder;
import app.async.MainThreadExecutor;
import app.webview.OptionalTask;
import app.webview.PackTask;

import com.dw.communication.ByteBuffer2;
import com.dw.communication.SmartReplyTask;
import com.dw.communication.TaskHelper;
import com.dw.communication.TaskRunnable2;
import com.dw.communication.ChunkInfo;
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import common.FrameHeader;
import common.FrameReader;
import models.ModelNameSource;

import conversation.ChatMessage;
import conversation.ReplyGenerator;

import eventing.EventBuilder;

import app.bridge.MultiHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Executor;

import metrics.LatencyRecorder;

import replies.ModelManager;
import mlcommon.ManagedResource;


import app.webview.TaskRunners;
import replies.ReplyEngine;
import shared.ProcessorConfig;
import replies.ModelType;
import shared.ChatPatterns;
import shared.EventDispatcher;
import shared.EventName;

/**
 * The implementation of the SmartReply Generator.
 */
public class SmartReplyGeneratorImpl implements ReplyGenerator {
    public static final FrameHeader p = new FrameHeader("SmartReply", "");
    public final ModelManager h;
    public final LanguageIdentifierImpl j;
    public final Executor m;
    public final EventDispatcher k;
    /**
     * When the i task on its target is complete, the generator counts as closed; both close and g
     * check this.
     */
    public final MultiHandler n = new MultiHandler(16);
    /**
     * Resources that close releases, each on executor m.
     */
    public final HashSet<ManagedResource> i = new HashSet<>();
    public final LatencyRecorder l;
    /**
     * Set to true in the constructor and final, so i always logs under id 24604.
     */
    public final boolean o;
    /**
     * Logs an outcome. It fills a TaskHelper(17) with the start time, a no-error code and both
     * flags, dispatches it together with the result code and type, then records latency under
     * 24604 when dynamiteApi is true and 24606 otherwise, always with delegate 0.
     */
    public static void p(EventDispatcher taskDispatcher, LatencyRecorder eventLogger, long recordedStartTime, ChatPatterns recordedHandleTaskResultCode, int type, boolean dynamiteApi, Boolean thickModel) {
        final TaskHelper details = new TaskHelper(17);
        // Masking with Long.MAX_VALUE clears the sign bit, so a negative start time becomes
        // non-negative, e.g. -1 becomes Long.MAX_VALUE.
        details.primary = (recordedStartTime & Long.MAX_VALUE);
        details.secondary = (ChatPatterns.NO_ERROR); // no error
        details.quinary = details.quaternary = Boolean.TRUE;
        // When thickModel is null, tertiary keeps the value TaskHelper starts with.
        if (thickModel != null) {
            details.tertiary = (thickModel);
        }
        taskDispatcher.dispatch(new androidx.fragment.app.a_2(dynamiteApi, details, recordedHandleTaskResultCode, type, 8));

        final int sr_invoke_id = dynamiteApi
                ? 24604
                : 24606;

        final long nowInMilliseconds = System.currentTimeMillis();
        final long requestLatency = nowInMilliseconds - recordedStartTime;
        final int delegate = 0;
        eventLogger.record(sr_invoke_id, delegate,
                requestLatency, nowInMilliseconds);
    }

    /**
     * Constructor for a new SmartReplyGeneratorImpl.
     */
    public SmartReplyGeneratorImpl(
            ModelManager modelManager,
            LanguageIdentifierImpl languageIdentifier,
            EventDispatcher taskDispatcher,
            Executor executor) {
        this.h = modelManager;
        this.j = languageIdentifier;
        this.k = taskDispatcher;
        this.m = executor;

        this.l =
                new LatencyRecorder(AppContextHolder.getInstance().getContext(), 1);

        // getClass() throws NullPointerException when modelManager.config is null, so construction
        // fails at this point.
        modelManager.config.getClass();
        this.o = true;

        // Describes the creation event: thick model type, with a ReplyEngine built over
        // ProcessorConfig(23, false).
        final EventBuilder helper = new EventBuilder();
        helper.modelType = ModelType.TYPE_THICK;

        ProcessorConfig f = new ProcessorConfig(23, false);

        helper.options = new ReplyEngine(f);

        ByteBuffer2 tmp = new ByteBuffer2(helper, 1);

        String modelId;
        final OptionalTask modelID = taskDispatcher.modelName;
        // Uses the resolved model name if that task has already succeeded, and otherwise falls
        // back to ModelNameSource.resolver on nameKey; there is no wait on the task.
        if (modelID.isSuccessful()) {
            modelId = (String) modelID.getResult();
        } else {
            modelId = ModelNameSource.resolver.resolve(taskDispatcher.nameKey);
        }

        final TaskRunnable2 tt = new TaskRunnable2(taskDispatcher, tmp, EventName.ON_DEVICE_SMART_REPLY_CREATE, modelId, 16);
        // The create event is handed to MainThreadExecutor rather than dispatched inline.
        MainThreadExecutor.INSTANCE.execute(tt);
    }

    /**
     * Also runs on lifecycle ON_DESTROY. It releases each ManagedResource on executor m, then
     * resets n's session, then closes the language identifier j.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void close() {
        // Nothing to release once the generator is already closed.
        if (((a0.h_2) n.target).i.isComplete()) {
            return;
        }

        for (final ManagedResource task : i) {
            task.release(m);
        }
        n.resetSession();

        j.close();
    }

    public final OptionalTask g(final ArrayList messages) {
        // This runs before anything else, so a closed generator never reads the messages.
        FrameReader.checkState(
                "SmartReplyClient has been closed.",
                !((a0.h_2) n.target).i
                        .isComplete());

        // The elapsedRealtime start time is passed to ChunkInfo and used for later logging.
        final long recordedStartTime = SystemClock.elapsedRealtime();
        // Only non-emptiness is checked: an empty list throws, and a null list throws
        // NullPointerException from iterator().
        FrameReader.checkArgument("Please provide a non-empty list of text message inputs", messages.iterator().hasNext());
        // The loop iterates a copy, so changes to the caller's list after this point do not affect
        // this call.
        final ArrayList copy = new ArrayList(messages);
        ListIterator listIterator = copy.listIterator(copy.size()); // list iterator is used to iterate the list in the reversed order
        //  loop over each input message from the most recent to the least recent, up to 10 messages
        // concatenate the message strings into one
        Long previousTimestamp = null;
        StringBuilder messageTextBuilder = new StringBuilder();
        ArrayList conversationHistory = new ArrayList();
        // Example: with 12 messages, only the last 10 are read, newest first, and the 2 oldest are
        // neither used nor checked for order.
        while (listIterator.hasPrevious() && conversationHistory.size() < 10) {
            ChatMessage message = (ChatMessage) listIterator.previous();
            // Checks chronological order of given messages.
            if (previousTimestamp != null) {
                // Because the loop runs newest first, each message must be no later than the one
                // read just before it; equal timestamps pass.
                FrameReader.checkArgument(
                        "Please sort text messages in chronological order",
                        message.timestamp <= previousTimestamp);
            }
            previousTimestamp = message.timestamp;
            conversationHistory.add(message);
            // Messages are joined with single spaces in newest-to-oldest order, e.g. oldest-first
            // inputs 'hi ' and ' there' become 'there hi'.
            if (messageTextBuilder.length() > 0) {
                messageTextBuilder.append(" ");
            }
            messageTextBuilder.append(message.text.trim());
        }
        // We should pass the conversation history to smart reply with order from least recent to most
        // recent.
        Collections.reverse(conversationHistory);

        // The Pair only bundles the history and the text, and is unpacked straight away.
        final Pair tmp = new Pair(conversationHistory, messageTextBuilder.toString());
        final List conversationContext = (List) tmp.first;
        final String concatenatedInput = (String) tmp.second;

        // The language is identified from the joined text of up to ten messages, not from the
        // newest message alone.
        OptionalTask languageCode = j.g(concatenatedInput);

        final ChunkInfo myLatencyLogger = new ChunkInfo(recordedStartTime, this, conversationContext);
        // continueWithTask on TaskRunners.DIRECT chains the next step after language
        // identification; the lambda casts the finished task to e3.i_2 and returns
        // myLatencyLogger.j's result as a PackTask.
        OptionalTask ret = languageCode.continueWithTask(TaskRunners.DIRECT, task -> (PackTask) myLatencyLogger.j((e3.i_2) task));
        return ret;
    }
    /**
     * Logs a request outcome. It dispatches a SmartReplyTask built from this generator, the start
     * time, the result code and the thick-model flag, then records latency with the result code as
     * delegate.
     */
    public final void i(long recordedStartTime, ChatPatterns handleTaskResultCode, Boolean thickModel) {
        SmartReplyTask task = new SmartReplyTask(this, recordedStartTime, handleTaskResultCode, thickModel);
        k.dispatch(task);

        final int sr_invoke_id = o
                ? 24604 : 24606;
        final long nowInMilliseconds = System.currentTimeMillis();
        final long requestLatency = nowInMilliseconds - recordedStartTime;
        final int delegate = handleTaskResultCode.code;
        l.record(sr_invoke_id, delegate,
                requestLatency, nowInMilliseconds);
    }
}
