package translate;

import java.io.File;

import app.languages.LanguageModel;
import app.storage.ModelStorage;

/** Knows which translation models are on the device: a model's folder in the storage holds its files. */
public final class LoaderRegistry {

    public final ModelStorage storage;

    public LoaderRegistry(ModelStorage storage) {
        this.storage = storage;
    }

    public Boolean isDownloaded(LanguageModel model) {
        File folder = new File(storage.directory, model.pairName());
        String[] files = folder.list();
        return files != null && files.length > 0;
    }
}
