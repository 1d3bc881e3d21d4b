package com.dw.communication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One downloadable translation model of the catalog in ModelManager: its id, the names shown to the
 * user, the repository and revision its files come from, and the files themselves. totalBytes is
 * the sum of the files' expected lengths.
 */
public final class ModelSpec {
    public final String id;
    public final String name;
    public final String description;
    public final String repository;
    public final String revision;
    public final List<CallRequest> files;
    public final long totalBytes;

    public ModelSpec(String id, String name, String description, String repository, String revision,
                     CallRequest... files) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.repository = repository;
        this.revision = revision;
        this.files = Collections.unmodifiableList(Arrays.asList(files));
        long total = 0L;
        for (CallRequest file : files) {
            total += file.sizeBytes;
        }
        this.totalBytes = total;
    }

    public String displayName() {
        return name;
    }

    // The whole download in the units of CommunicatorUtils.formatBytes, e.g. "1.2 GB" or "512 MB".
    public String sizeLabel() {
        return CommunicatorUtils.formatBytes(totalBytes);
    }
}
