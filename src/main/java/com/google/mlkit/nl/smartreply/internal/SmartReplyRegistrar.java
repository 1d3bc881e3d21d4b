/*
 * Declares two components. The first is a ModelManager that needs a Context and a ReplyBackend
 * dependency. The second is a GeneratorFactory that needs that ModelManager and an
 * ExecutorProvider. Both specs are checked for null and returned together in a
 * BarcodeDetectorHandle.
 */
package com.google.mlkit.nl.smartreply.internal;

import android.annotation.SuppressLint;
import android.content.Context;

import app.async.ExecutorProvider;

import backends.ReplyBackend;

import com.google.firebase.components.ComponentRegistrar;

import components.ComponentBuilder;
import components.ComponentDependency;
import components.ComponentSpec;

import app.bridge.DialogHelper;

import java.util.List;

import replies.GeneratorFactory;
import replies.ModelManager;
import replies.RegistrarFactories;

import app.installs.BarcodeDetectorHandle;
import app.installs.CopyRequestStatus;
import app.installs.StatusMarker;

/**
 * Registrar of the MLKit SmartReply components.
 */
@SuppressLint("RestrictedApi")
public class SmartReplyRegistrar implements ComponentRegistrar {
    @Override
    public final List getComponents() {
        Object[] entries = new Object[2];
        ComponentBuilder modelManager = ComponentSpec.builder(ModelManager.class);
        modelManager.add(ComponentDependency.required(Context.class));
        int i = 0;
        // Unlike the other dependencies, ReplyBackend is added through the constructor with 2 and
        // 0 rather than required(); ThickSmartReplyRegistrar contributes a ReplyBackend through
        // intoSetBuilder.
        modelManager.add(new ComponentDependency(2, 0, ReplyBackend.class));
        // Each factory is assigned before build(), so the built spec carries it.
        modelManager.factory = RegistrarFactories.MODEL_MANAGER;
        entries[0] = modelManager.build();

        ComponentBuilder smartReplyGenerator = ComponentSpec.builder(GeneratorFactory.class);
        // Depends on the ModelManager spec built above at entries[0].
        smartReplyGenerator.add(ComponentDependency.required(ModelManager.class));
        smartReplyGenerator.add(ComponentDependency.required(ExecutorProvider.class));
        smartReplyGenerator.factory = RegistrarFactories.GENERATOR;
        entries[1] = smartReplyGenerator.build();

        // Every registered component must be non-null.
        for (; i < 2; i++) {
            StatusMarker marker = CopyRequestStatus.DEFAULT;
            // A null entry throws with a message that DialogHelper.appendInt builds from the
            // index, e.g. a null entries[1] reports index 1.
            if (entries[i] == null) {
                throw new NullPointerException(DialogHelper.appendInt(i, "at index "));
            }
        }
        StatusMarker marker = CopyRequestStatus.DEFAULT;
        // The count 2 equals the number of entries filled in above.
        return new BarcodeDetectorHandle(entries, 2);
    }
}
