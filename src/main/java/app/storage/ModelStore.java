package app.storage;

import app.languages.LanguageModel;
import app.models.BaseModel;
import app.models.DownloadRules;
import app.webview.OptionalTask;
import app.webview.PackTask;

/** Lists, checks and downloads the translation models on this device. */
public interface ModelStore {
    OptionalTask getDownloadedModels();

    OptionalTask isModelDownloaded(BaseModel model);

    PackTask download(LanguageModel model, DownloadRules rules);
}
