/*
 * Bundles the collaborators a translator needs: the task queue, list state, model files, logging
 * context, model cache and chat screen options.
 */
package translate;

import app.async.ModelCache;
import app.async.TaskQueue;
import app.core.AppHandle;

/** Holds the components used by a translator. */
public final class TranslatorComponents {

  public final TaskQueue listener;
  public final ListState executor;
  public final ModelFiles modelFiles;
  public final LoggingContext downloader;
  public final ModelCache cache;
  public final ChatScreen options;

  /**
   * Every field is final and assigned once here; the constructor neither validates nor copies its
   * arguments.
   */
  public TranslatorComponents(
      AppHandle firebaseApp,
      ChatScreen options,
      LoggingContext downloader,
      ModelFiles modelFiles,
      TaskQueue listener,
      ListState executor,
      ModelCache cache) {
    this.listener = listener;
    this.executor = executor;
    this.downloader = downloader;
    this.options = options;
    this.modelFiles = modelFiles;
    this.cache = cache;
  }
}
