package app.storage;

import app.async.PlatformContext;
import app.languages.LanguageModel;
import app.telemetry.NamePair;

import translate.ModelFileLocator;

/** Downloads the files of one translation model into the model storage. */
public final class ModelDownloader {

    public static final NamePair logger = new NamePair("ModelDownloader", "");

    public final PlatformContext context;
    public final LanguageModel model;
    public final ModelStorage storage;
    public final ModelFileLocator locator;

    public ModelDownloader(PlatformContext context, LanguageModel model, ModelStorage storage, ModelFileLocator locator) {
        this.context = context;
        this.model = model;
        this.storage = storage;
        this.locator = locator;
    }
}
