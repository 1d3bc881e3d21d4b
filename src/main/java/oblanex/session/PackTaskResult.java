package oblanex.session;

import java.util.Map;

/** The states of the requested asset packs by pack name, and their total size in bytes. */
public final class PackTaskResult {

    public final long totalBytes;
    public final Map packStates;

    public PackTaskResult(long totalBytes, Map packStates) {
        this.totalBytes = totalBytes;
        this.packStates = packStates;
    }
}
