package app.loaders;

import app.languages.LanguageModel;
import app.webview.PackTask;
import app.webview.ValueResolver;

import translate.ModelInventory;

/** Once the inventory is ready, answers whether the model is downloaded. */
public final class LoadCallable implements ValueResolver {

    public final ModelInventory inventory;
    public final LanguageModel model;
    public final int kind;

    public LoadCallable(ModelInventory inventory, LanguageModel model, int kind) {
        this.inventory = inventory;
        this.model = model;
        this.kind = kind;
    }

    @Override
    public Object resolve(PackTask ready) {
        return inventory.loader.isDownloaded(model);
    }
}
