package packs;

/** The asset pack service of the app, with the storage its packs are kept in. */
public final class PackService {

    public final PackStorage storage;

    public PackService(PackStorage storage) {
        this.storage = storage;
    }
}
