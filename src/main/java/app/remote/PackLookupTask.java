package app.remote;

import java.util.List;

/** A request to the pack manager for the states of the named packs. */
public final class PackLookupTask {

    public final Object manager;
    public final List<String> packNames;
    public final int kind;

    public PackLookupTask(Object manager, List<String> packNames, int kind) {
        this.manager = manager;
        this.packNames = packNames;
        this.kind = kind;
    }
}
