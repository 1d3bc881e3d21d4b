/*
 * Value type used two ways. One constructor builds a file fingerprint (size, whole SHA-256 and an
 * unmodifiable copy of the per-chunk hashes) that matches compares and toJson serializes. The
 * other packs a smart reply generator, start time and message list into the same three fields for
 * the continuation j. toJson and j cast the fields to different types, so each method works only
 * on an instance made by its own constructor.
 */
package com.dw.communication;

import android.os.SystemClock;

import com.google.mlkit.nl.smartreply.internal.SmartReplyGeneratorImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChunkInfo implements e3.a_2 {
    public final long size;
    public final Object sha256;
    public final Object chunkSha256;

    public ChunkInfo(final long size, final String sha256, final ArrayList<String> chunkSha256)
    {
        this.size = size;
        this.sha256 = sha256;
        // Copying before wrapping keeps later changes to the caller's list out of this
        // fingerprint, and the unmodifiable view stops readers from changing it.
        final ArrayList<String> copy = new ArrayList<>(chunkSha256);
        this.chunkSha256 = Collections.unmodifiableList(copy);
    }

    /** Also carries the smart reply generator, start time and conversation for {@link #j}. */
    public ChunkInfo(final long size, final Object chunkSha256, final Object sha256)
    {
        this.chunkSha256 = chunkSha256;
        this.size = size;
        this.sha256 = sha256;
    }

    public boolean matches(final ChunkInfo other)
    {
        // Two fingerprints match only when size, full hash and the ordered chunk hash list are all
        // equal; a null sha256 on this side throws NullPointerException.
        return this.size == other.size
                && this.sha256.equals(other.sha256)
                && this.chunkSha256.equals(other.chunkSha256);
    }

    public JSONObject toJson() throws JSONException
    {
        // Chunk hashes become a JSON array in list order; the casts require an instance built by
        // the first constructor.
        return new JSONObject()
                .put("size", size)
                .put("sha256", (String) sha256)
                .put("chunkSha256", new JSONArray((List) chunkSha256));
    }

    @Override
    public Object j(final e3.i_2 task) {
        // Here the fields follow the second constructor: chunkSha256 holds the generator, size
        // holds a start time compared with SystemClock.elapsedRealtime, and sha256 holds the
        // conversation list.
        SmartReplyGeneratorImpl smartReplyGeneratorImpl = (SmartReplyGeneratorImpl) chunkSha256;
        long startTime = size;
        List list = (List) sha256;
        // When the task was cancelled, returns a new q_2 after calling p() on it, and the
        // generator is not touched.
        if (((e3.q_2) task).isCanceled()) {
            e3.q_2 cancelled = new e3.q_2();
            cancelled.p();
            return cancelled;
        }
        // When task.g() is false, a language identification failure is logged, the elapsed time
        // and status are recorded on the generator, and a failed result built from task.d() is
        // returned.
        if (!task.g()) {
            SmartReplyGeneratorImpl.p.d("SmartReply", "Failed to identify the language for the conversation");
            smartReplyGeneratorImpl.i(SystemClock.elapsedRealtime() - startTime, shared.ChatPatterns.SMART_REPLY_LANG_ID_DETECTAION_FAILURE, null);
            return com.google.android.gms.internal.mlkit_genai_proofreading.j6_2.d(new x4.a_2("Failed to generate smart reply", task.d()));
        }
        String languageCode = (String) task.e();
        g2.t_2.e(languageCode);
        SmartReplyGeneratorImpl.p.c("SmartReply", "Identified language as: " + languageCode);
        // Only language codes starting with en, such as en or en-US, go on to generate replies;
        // any other code takes the unsupported-language path at the end.
        String str = true == languageCode.startsWith("en") ? "en" : null;
        if (str != null) {
            final b5.k_2 modelRuntime = (k5.f_2) smartReplyGeneratorImpl.h.G0(languageCode);
            // The runtime's counter is incremented only when the generator's collection accepts
            // the runtime as new, so repeated calls do not count it twice.
            if (smartReplyGeneratorImpl.i.add(modelRuntime)) {
                ((AtomicInteger) modelRuntime.d).incrementAndGet();
            }
            g2.t_2.g("SmartReplyClient has been closed.", modelRuntime != null);
            // modelIsOpen is read before the request starts and passed to both continuations, so
            // they see the state from the time of the call.
            boolean modelIsOpen = !((AtomicBoolean) modelRuntime.b).get();
            e3.q_2 result = modelRuntime.b(smartReplyGeneratorImpl.m, new k5.a_2(modelRuntime, list, 0), (a0.h_2) smartReplyGeneratorImpl.n.target).l(app.webview.TaskRunners.DIRECT, new k5.d_2(smartReplyGeneratorImpl.k, smartReplyGeneratorImpl.l, startTime, smartReplyGeneratorImpl.o, modelIsOpen));
            result.b(e3.k_2.a, new k5.b_2(smartReplyGeneratorImpl, startTime, modelIsOpen));
            return result;
        }
        // An unsupported language records the elapsed time and status, then returns a failed
        // result.
        SmartReplyGeneratorImpl.p(smartReplyGeneratorImpl.k, smartReplyGeneratorImpl.l, SystemClock.elapsedRealtime() - startTime, shared.ChatPatterns.STATUS_NOT_SUPPORTED_LANGUAGE, 0, smartReplyGeneratorImpl.o, null);
        return com.google.android.gms.internal.mlkit_genai_proofreading.j6_2.e(new i5.c());
    }
}
