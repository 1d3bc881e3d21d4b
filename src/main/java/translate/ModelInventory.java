/*
 * Reports which translation models are present and starts downloads. Each per-model step is
 * chained after defaultLoadTask on the main-thread executor. getDownloadedModels starts one check
 * task per language from Languages.all and waits for all of them through a shared counter that
 * hears success, failure and cancellation. It then continues on the direct runner over the task
 * list and the model list. English is treated as built in: it is reported as downloaded without a
 * check, and its download completes at once.
 */
package translate;

import com.google.android.gms.internal.mlkit_genai_proofreading.j6_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;

import app.async.MainThreadExecutor;
import app.exec.ListenerExecutor;
import app.handlers.ResultHandler;
import app.languages.LanguageModel;
import app.languages.Languages;
import app.loaders.LoadCallable;
import app.models.BaseModel;
import app.models.DownloadRules;
import app.shared.ConfigStore;
import app.shared.ConfigStores;
import app.shared.LanguageList;
import app.shared.ListCursor;
import app.storage.ModelStore;
import app.tasks.TaskHelper;
import app.webview.AssetResponseHandler;
import app.webview.CallbackHolder;
import app.webview.CancelCallback;
import app.webview.CancelEntry;
import app.webview.DirectRunner;
import app.webview.OptionalTask;
import app.webview.PackTask;
import app.webview.TaskRunners;

/** Model storage management for downloaded content. */
public final class ModelInventory implements ModelStore {

  public final ConfigStore configStore;
  public final LoaderRegistry loader;
  public final OptionalTask defaultLoadTask;

  public ModelInventory(LoaderRegistry loader, ListState listState) {
    ConfigStore store = ConfigStores.get();
    this.configStore = store;
    this.loader = loader;
    this.defaultLoadTask = listState.taskSource.task;
  }

  /** Asynchronously returns the list of downloaded models. */
  @Override
  public final OptionalTask getDownloadedModels() {
    LanguageList languages = Languages.all();
    // Both lists grow in step, one entry per language, so index i of each list refers to the same
    // model.
    ArrayList<LanguageModel> downloadedModels = new ArrayList<>(languages.size);
    ArrayList<PackTask> modelLoadTasks = new ArrayList<>(languages.size);
    ListCursor cursor = languages.listIterator(0);
    while (cursor.hasNext()) {
      String language = (String) cursor.next();
      // Check if the model is downloaded and store it into the arrays.
      LanguageModel model = new LanguageModel(language);
      downloadedModels.add(model);
      modelLoadTasks.add(isDownloaded(model));
    }

    DirectRunner directExecutor = TaskRunners.DIRECT;
    OptionalTask modelsDownloaded;
    if (modelLoadTasks.isEmpty()) {
      // Taken only when Languages.all is empty, so nothing has to be waited on.
      modelsDownloaded = j6_2.e(Collections.EMPTY_LIST);
    } else {
      // Wait for all tasks to finish.
      OptionalTask allFinished;
      if (modelLoadTasks.isEmpty()) {
        allFinished = j6_2.e(null);
      } else {
        // All tasks are checked for null before any listener is attached, so a null entry fails
        // the whole call without leaving partial registrations.
        for (PackTask task : modelLoadTasks) {
          if (task == null) {
            throw new NullPointerException("null tasks are not accepted");
          }
        }
        allFinished = new OptionalTask();
        // One counter, sized to the number of tasks, is registered on each task as its success,
        // failure and cancellation listener, so every outcome of every task reaches it.
        CallbackHolder counter = new CallbackHolder(modelLoadTasks.size(), allFinished);
        for (PackTask task : modelLoadTasks) {
          ListenerExecutor listenerExecutor = TaskRunners.IMMEDIATE;
          task.addSuccessListener(listenerExecutor, counter);
          task.addFailureListener(listenerExecutor, counter);
          OptionalTask pending = (OptionalTask) task;
          CancelEntry cancelEntry =
              new CancelEntry((Executor) listenerExecutor, (CancelCallback) counter);
          pending.listeners.add(cancelEntry);
          pending.notifyIfComplete();
        }
      }
      modelsDownloaded =
          allFinished.continueWith(directExecutor, new AssetResponseHandler(modelLoadTasks, 0));
    }

    // This last step runs on the direct runner over downloadedModels, after the step over the task
    // list.
    return modelsDownloaded.continueWith(
        TaskRunners.DIRECT,
        new AssetResponseHandler(downloadedModels, 4));
  }

  @Override
  public final OptionalTask isModelDownloaded(BaseModel contact) {
    // The cast throws ClassCastException for any BaseModel that is not a LanguageModel.
    return isDownloaded((LanguageModel) contact);
  }

  @Override
  public final PackTask download(LanguageModel model, DownloadRules remoteModel) {
    if (model.language.equals("en")) {
      return j6_2.e(null);
    }

    TaskHelper loadTask =
        new TaskHelper(2, this, model, remoteModel, false);
    // The download work, a TaskHelper in mode 2, runs on the main-thread executor only after
    // defaultLoadTask finishes.
    return defaultLoadTask.continueWithTask(MainThreadExecutor.INSTANCE, loadTask);
  }

  public final OptionalTask isDownloaded(final LanguageModel model) {
    if (model.language.equals("en")) {
      return j6_2.e(Boolean.TRUE);
    }

    LoadCallable loadTask =
        new LoadCallable(this, model, 9);

    OptionalTask loadMetadataTask =
        defaultLoadTask.continueWith(MainThreadExecutor.INSTANCE, loadTask);
    // The mode-20 ResultHandler is attached as a listener, and the same task is still returned to
    // the caller.
    loadMetadataTask.addListener(new ResultHandler(this, 20));

    return loadMetadataTask;
  }
}
