/*
 * Contributes one component into the ReplyBackend set, built with ComponentFactory(14), and
 * returns it wrapped in a BarcodeDetectorHandle.
 */
package com.google.mlkit.nl.smartreply.bundled.internal;

import app.installs.BarcodeDetectorHandle;
import app.installs.CopyRequestStatus;
import app.installs.StatusMarker;

import backends.ReplyBackend;

import com.google.firebase.components.ComponentRegistrar;

import components.ComponentBuilder;
import components.ComponentSpec;

import components.ComponentFactory;

import java.util.List;

public class ThickSmartReplyRegistrar implements ComponentRegistrar {
    @Override
    public final List getComponents() {
        Object[] entries = new Object[1];
        ComponentBuilder builder = ComponentSpec.intoSetBuilder(ReplyBackend.class);
        // The factory is assigned before build(), so the built spec carries it.
        builder.factory = new ComponentFactory(14);
        entries[0] = builder.build();
        StatusMarker marker = CopyRequestStatus.DEFAULT;
        // The 1 passed to BarcodeDetectorHandle equals the number of entries filled in above.
        return new BarcodeDetectorHandle(entries, 1);
    }
}
