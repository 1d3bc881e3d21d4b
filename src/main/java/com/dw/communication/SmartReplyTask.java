/*
 * Holds a generator, a conversation, an options flag and a timeout for a smart-reply request.
 * create() picks the model type from the generator and packs the timeout, conversation and flag
 * into a TaskHelper. It then wraps that in reply options and an engine config and returns the
 * result as a SignatureMark.
 */
package com.dw.communication;

import com.google.mlkit.nl.smartreply.internal.SmartReplyGeneratorImpl;

import app.remote.ConfirmedDismisser;
import replies.ModelType;
import replies.ReplyEngine;
import replies.ReplyOptions;
import replies.ReplyRequest;
import shared.ChatPatterns;

public final class SmartReplyTask implements ReplyRequest {
    public final Object conversation;
    public final long timeoutMicros;
    public final Object options;
    public final Object generator;

    public SmartReplyTask(Object generator, long timeoutMicros, Object conversation, Object options) {
        this.generator = generator;
        this.timeoutMicros = timeoutMicros;
        this.conversation = conversation;
        this.options = options;
    }

    /**
     * Takes the same four values in a different order, with the generator and conversation typed
     * as strings.
     */
    public SmartReplyTask(Object options, String generator, String conversation, long timeoutMicros) {
        super();
        this.options = options;
        this.generator = generator;
        this.conversation = conversation;
        this.timeoutMicros = timeoutMicros;
    }

    @Override
    public SignatureMark create() {
        SmartReplyGeneratorImpl generatorImpl = (SmartReplyGeneratorImpl) this.generator;
        ChatPatterns conversationInput = (ChatPatterns) this.conversation;
        Boolean flag = (Boolean) this.options;

        ConfirmedDismisser confirmed = new ConfirmedDismisser();
        // A true flag on the generator selects TYPE_THICK, and false selects TYPE_THIN.
        confirmed.modelType = generatorImpl.o ? ModelType.TYPE_THICK : ModelType.TYPE_THIN;

        shared.ProcessorConfig config = new shared.ProcessorConfig(23, false);
        TaskHelper taskHelper = new TaskHelper(17);

        // The mask clears the sign bit, so a negative timeout such as -1 becomes Long.MAX_VALUE.
        // Non-negative values pass through unchanged.
        taskHelper.primary = this.timeoutMicros & 0x7FFF_FFFF_FFFF_FFFFL;
        taskHelper.secondary = conversationInput;
        // A null options value counts as false.
        taskHelper.tertiary = flag != null && flag;

        config.processor = new ReplyOptions(taskHelper);
        confirmed.engine = new ReplyEngine(config);

        return new SignatureMark(confirmed);
    }
}
