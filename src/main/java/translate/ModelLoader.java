package translate;

import android.app.DownloadManager;
import android.content.Context;

import app.async.ClientOptions;
import app.handlers.ResultHandler;
import app.languages.LanguageModel;
import app.storage.ModelDownloader;
import app.storage.ModelStorage;
import app.tasks.TaskHelper;
import app.telemetry.NamePair;

/** Loads the translation model of one language from the model storage. */
public final class ModelLoader {

  public static final NamePair logger = new NamePair("TranslateModelLoader", "");

  public final Context context;
  public final ModelDownloader session;
  public final LanguageModel model;
  public final TaskHelper langInfo;
  public final ResultHandler resultHandler;
  public final DownloadManager downloadManager;
  public final ModelStorage storage;
  public final ClientOptions options;

  /** Whether the model's files were in the storage at the last refresh. */
  public volatile boolean loaded;

  public ModelLoader(
      Context context,
      ModelDownloader session,
      LanguageModel model,
      TaskHelper langInfo,
      ResultHandler resultHandler,
      DownloadManager downloadManager,
      ModelStorage storage,
      ClientOptions options) {
    this.context = context;
    this.session = session;
    this.model = model;
    this.langInfo = langInfo;
    this.resultHandler = resultHandler;
    this.downloadManager = downloadManager;
    this.storage = storage;
    this.options = options;
  }

  /** Looks again whether the model is in the storage. */
  public final void refresh() {
    loaded = new LoaderRegistry(storage).isDownloaded(model);
  }
}
