package oblanex.session;

import com.google.android.play.core.assetpacks.bs;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads asset packs through the store's asset delivery. This device has no store to deliver
 * packs, so every request fails with the "API not available" pack error (-1).
 */
public final class PackLoader {

    /** Numbers the staging sessions; each pack gets its own number. */
    public static final AtomicInteger sessionCounter = new AtomicInteger(1);

    /** The state of the pack once loaded. */
    public bs load(int kind, String packName) throws PackException {
        throw new PackException(-1);
    }

    /** Runs one step of staging the loaded pack. */
    public void stage(int sessionId, String packName, int step) throws PackException {
        throw new PackException(-1);
    }
}
