/*
 * Builds a ModelLoader for one language model by assembling its collaborators. These are a
 * TaskHelper carrying the language pair, config store and sampler; a file locator for the model's
 * file name; a ModelDownloader over the shared storage; a result handler; and the system
 * DownloadManager. The fields hold the platform context, Android context, logging context, storage
 * and client options that every loader reuses.
 */
package translate;

import android.app.DownloadManager;
import android.content.Context;

import app.async.ClientOptions;
import app.async.PlatformContext;
import app.handlers.ResultHandler;
import app.languages.LanguageModel;
import app.metrics.TelemetrySampler;
import app.shared.ConfigStore;
import app.shared.LanguageOptions;
import app.storage.ModelDownloader;
import app.storage.ModelStorage;
import app.tasks.TaskHelper;
import app.telemetry.NamePair;

/** Factory to create model downloads in a single place. */
public final class ModelDownloadFactory {
  public final PlatformContext listener;
  public final Context context;

  public final LoggingContext downloader;

  public final ModelStorage cache;

  public final ClientOptions options;

  public ModelDownloadFactory(
      PlatformContext listener,
      Context context,
      LoggingContext downloader,
      ModelFiles files,
      ModelStorage cache,
      ClientOptions options) {
    this.listener = listener;
    this.context = context;
    this.downloader = downloader;
    this.cache = cache;
    this.options = options;
  }

  /** Creates a new {@code ModelLoader} for the given {@code model}. */
  public final ModelLoader createDownloadTask(LanguageModel model) {
    // The pair name holds the two languages separated by an underscore.
    String[] languages = model.pairName().split("_");
    NamePair pair = new NamePair();
    pair.first = languages[0];
    // A pair name without an underscore makes languages[1] throw ArrayIndexOutOfBoundsException;
    // "en_de" gives first "en" and second "de".
    pair.second = languages[1];
    LanguageOptions languageOptions = new LanguageOptions(pair);
    LoggingContext downloader = this.downloader;
    ConfigStore configStore = downloader.configStore;
    TelemetrySampler sampler = downloader.sampler;
    TaskHelper langInfo = new TaskHelper(3, configStore, sampler, languageOptions, false);
    // Reading these static fields initializes their classes.
    Object loaderLogger = ModelLoader.logger;
    Object downloaderLogger = ModelDownloader.logger;
    Object locatorLogger = ModelFileLocator.logger;
    String fileName = ChangeWatcher.modelFileName(model.language);
    PlatformContext listener = this.listener;
    ModelFileLocator locator = new ModelFileLocator(listener, fileName);
    ModelStorage cache = this.cache;
    // Create the downloader.
    ModelDownloader session = new ModelDownloader(listener, model, cache, locator);
    ResultHandler resultHandler = new ResultHandler(langInfo, 21);
    // At this point context still means the field, because the local of the same name is declared
    // only on the next line; "download" is the DownloadManager service name.
    DownloadManager downloadManager = (DownloadManager) context.getSystemService("download");
    Context context = this.context;
    ClientOptions options = this.options;
    // storage is the same cache field passed to the ModelDownloader, so the session and the loader
    // share one ModelStorage.
    ModelStorage storage = this.cache;
    // Create and return the loader.
    return new ModelLoader(
        context, session, model, langInfo, resultHandler, downloadManager, storage, options);
  }
}
