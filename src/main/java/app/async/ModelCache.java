package app.async;

/** The store of loaded translators that translator loaders share. */
public final class ModelCache {

    public final Object store;

    public ModelCache(Object store) {
        this.store = store;
    }
}
