/*
 * Assembles a SmartReplyGeneratorImpl from components registered with DialogTask's shared
 * instance. It takes the executor, options and logger from ReplyDependencies and creates a
 * language identifier whose options carry that same executor. It then passes all of these to the
 * generator's constructor.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.async.DialogTask;

import checks.Conditions;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.google.mlkit.nl.smartreply.internal.SmartReplyGeneratorImpl;

import langid.LanguageIdentifier;
import langoptions.IdentifierOptions;
import shared.EventDispatcher;
import replies.ReplyDependencies;
import replies.ModelManager;

import java.util.concurrent.Executor;

public abstract class ag {
    /**
     * Builds a smart reply generator from the registered components, running on their executor.
     */
    public static SmartReplyGeneratorImpl a() {
        ReplyDependencies component = (ReplyDependencies) DialogTask.getInstance().get(ReplyDependencies.class);
        // The executor is looked up once and shared by both the language identifier and the
        // generator.
        Executor mlkitExecutor = (Executor) component.executors.provider.get();
        Object sharedValue = SmartReplyGeneratorImpl.p;
        ModelManager genericOptions = component.options;
        // Checked here because the same executor is about to be wrapped in IdentifierOptions and
        // passed to the generator.
        Conditions.require("Custom executor should not be null", mlkitExecutor != null);
        IdentifierOptions identifierOptions = new IdentifierOptions(mlkitExecutor);
        // The identifier factory is resolved from the same registry as ReplyDependencies, and
        // create() receives options built around this executor.
        LanguageIdentifierImpl languageIdentifier = ((LanguageIdentifier) DialogTask.getInstance().get(LanguageIdentifier.class)).create(identifierOptions);
        EventDispatcher logger = component.logger;
        return new SmartReplyGeneratorImpl(genericOptions, languageIdentifier, logger, mlkitExecutor);
    }
}
