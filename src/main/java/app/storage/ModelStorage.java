package app.storage;

import java.io.File;

/** The folder the translation models are kept in. */
public final class ModelStorage {

    public final File directory;

    public ModelStorage(File directory) {
        this.directory = directory;
    }
}
