// Stand-in for ML Kit's TranslateJni (com.google.mlkit.nl.translate.internal), the handle of the
// native on-device translator, which cannot be had here: it is the model resource that the
// translator submits work to, with the count of translators using it (d).
package com.google.mlkit.nl.translate.internal;

import java.util.concurrent.atomic.AtomicInteger;

import mlcommon.ManagedResource;

public class TranslateJni extends ManagedResource {
    public final AtomicInteger d = new AtomicInteger();

    /** The native translator cannot be loaded here. */
    @Override
    protected void load() throws Exception {
        throw new IllegalStateException("Translation model is not available.");
    }

    @Override
    protected void unload() {
    }

    /** Never reached: load fails first. */
    @Override
    public String translate(String text) throws Exception {
        throw new IllegalStateException("Translation model is not available.");
    }
}
