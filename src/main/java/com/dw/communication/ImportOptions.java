/*
 * Immutable import settings that bundle a model pack context, download and upload permissions, an
 * ongoing flag, a priority and a label.
 */
package com.dw.communication;

public final class ImportOptions {
    public final ModelPack context;
    public final boolean allowDownload;
    public final boolean allowUpload;
    public final boolean ongoing;
    public final int priority;
    public final String label;

    public ImportOptions(ModelPack context, boolean allowDownload, boolean allowUpload,
                  boolean ongoing, int priority, String label) {
        this.context = context;
        this.allowDownload = allowDownload;
        this.allowUpload = allowUpload;
        this.ongoing = ongoing;
        // Priority is clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.priority = Math.max(0, Math.min(100, priority));
        this.label = label;
    }
}
