package translate;

import java.io.File;

import app.languages.LanguageModel;
import app.models.DownloadRules;
import app.storage.ModelStorage;
import app.webview.OptionalTask;
import app.webview.PackTask;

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

    /**
     * Downloads a model into the storage. No translation model can be fetched on this device, so
     * the task fails and callers take their "not available" path.
     */
    public PackTask download(LanguageModel model, DownloadRules rules) {
        OptionalTask task = new OptionalTask();
        task.setException(new IllegalStateException("The translation model " + model.pairName() + " is not available for download."));
        return task;
    }
}
