/*
 * Immutable grouping of a version number, a backend client, a file and its backup file.
 */
package com.dw.communication;

import java.io.File;

import app.remote.BackendClient;

public final class StorageLocation {
    public final int version;
    public final BackendClient descriptor;
    public final File file;
    public final File backupFile;

    public StorageLocation(int version, BackendClient descriptor, File file, File backupFile) {
        this.version = version;
        this.descriptor = descriptor;
        this.file = file;
        this.backupFile = backupFile;
    }
}
