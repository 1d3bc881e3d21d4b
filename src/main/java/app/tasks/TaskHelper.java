package app.tasks;

import android.util.Log;

import app.languages.LanguageModel;
import app.models.DownloadRules;
import app.shared.EventType;
import app.webview.PackTask;
import app.webview.TaskContinuation;

import translate.ModelInventory;

/**
 * One instance plays one role, chosen by kind. Kind 3 is the logging context of a language pair
 * (target the config store, sampler the telemetry sampler, options the languages). Kind 2 is the
 * download step of a model (target the inventory, sampler the model, options the download rules).
 */
public final class TaskHelper implements TaskContinuation {

    public final int kind;
    public final Object target;
    public final Object sampler;
    public final Object options;

    public TaskHelper(int kind, Object target, Object sampler, Object options, boolean unused) {
        this.kind = kind;
        this.target = target;
        this.sampler = sampler;
        this.options = options;
    }

    /** Kind 3: writes the event to the device log. */
    public void logEvent(Object event, EventType type) {
        Log.d("MLKitTranslate", type + ": " + event);
    }

    /** Kind 2: downloads the model once the inventory is ready. */
    @Override
    public PackTask then(Object ready) {
        return ((ModelInventory) target).loader.download((LanguageModel) sampler, (DownloadRules) options);
    }
}
