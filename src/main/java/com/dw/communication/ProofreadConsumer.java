/*
 * Receives a proofreading feature status and either starts an on-device proofreading task or
 * answers the callback with an empty string. Work is started only when the status is 3 and the
 * LanguageDetector reports memory headroom. The task is built from the detector's
 * AiCoreProofreaderClient out of bind, submit and result steps, with event logging wrapped around
 * it. Its outcome is routed through ActivityTask2 together with a MessageActionConsumer for
 * results and an EmptyStringRunnable fallback, and both of those wrap the same callback.
 */
package com.dw.communication;

import android.os.SystemClock;

import app.proofreading.AiCoreProofreaderClient;
import app.proofreading.ClientBindStep;
import app.proofreading.ProofreadResultStep;
import app.proofreading.ProofreadSubmitStep;
import app.proofreading.ProofreadingRequest;

import com.google.android.gms.internal.mlkit_genai_proofreading.e2_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.eh;
import com.google.android.gms.internal.mlkit_genai_proofreading.g6_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.h3_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.x1_2;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class ProofreadConsumer implements Consumer {
    public final LanguageDetector processor;
    public final TimeoutAwareConsumer callback;
    public final String text;
    public final int requestId;
    public final String language;
    public final List labels;

    public ProofreadConsumer(LanguageDetector processor, TimeoutAwareConsumer callback, String text, int requestId, String language, List labels) {
        this.processor = processor;
        this.callback = callback;
        this.text = text;
        this.requestId = requestId;
        this.language = language;
        this.labels = labels;
    }

    @Override
    public final void accept(Object value) {
        // The value must be an Integer; unboxing for the comparison below throws if it is null.
        Integer status = (Integer)value;
        TimeoutAwareConsumer callback = this.callback;
        // Status 3 means the proofreading feature is available
        if (status == 3) {
            LanguageDetector controller = this.processor;
            // When memory is short the method skips the task and falls through to the empty-string
            // answer.
            if (controller.hasMemoryHeadroom()) {
                AiCoreProofreaderClient client = controller.recognizer;
                String text = this.text;
                if (text == null) {
                    throw new NullPointerException("Null text");
                }

                ProofreadingRequest request = new ProofreadingRequest(text);
                x1_2 connection = client.connection;
                // startTime and the shared AtomicLong are given to both the submit and result
                // steps so they work from the same timing state.
                long startTime = SystemClock.elapsedRealtime();
                AtomicLong elapsed = new AtomicLong();
                e2_2 boundClient = client.client;
                // If client.client is already set, the chain starts from it; otherwise it starts
                // from ensureBound() followed by ClientBindStep. The whole task is tagged
                // SAPI_PROOFREADING_INFERENCE through withEventLogging.
                h3_2 task = client.withEventLogging(g6_2.c(g6_2.d(boundClient != null ? g6_2.b(boundClient) : g6_2.c(client.ensureBound(), new ClientBindStep(client, 1), connection.h), new ProofreadSubmitStep(client, request, elapsed, startTime), connection.h), new ProofreadResultStep(client, request, elapsed, startTime), connection.h), eh.SAPI_PROOFREADING_INFERENCE);
                MessageActionConsumer chatCallback = new MessageActionConsumer(text, this.language, this.labels, callback, 2);
                EmptyStringRunnable fallback = new EmptyStringRunnable(callback, 1);
                // The controller keeps a reference to this latest task, and the same task is also
                // passed into ActivityTask2 along with requestId.
                controller.pendingTask = task;
                task.a(new ActivityTask2(controller, this.requestId, chatCallback, task, fallback, 3), controller.resultListener);
                return;
            }
        }

        // Any status other than 3, or a lack of memory headroom, resolves the callback with ""
        // instead of a proofread result.
        callback.accept("");
    }
}
