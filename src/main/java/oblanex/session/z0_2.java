package oblanex.session;

import com.dw.communication.PrefixedLogger;

import java.util.HashMap;
import java.util.List;

import app.remote.PackLookupTask;

/** Keeps the sessions of the packs by name, and their files in a. */
public final class z0_2 {

    public static final PrefixedLogger f = new PrefixedLogger("ExtractorSessionStoreView", 4);

    public final w_2 a;
    private final HashMap<String, w0_2> sessions = new HashMap<>();

    public z0_2(w_2 a) {
        this.a = a;
    }

    /** The sessions of the packs the lookup names, by pack name; packs without one are left out. */
    public synchronized Object b(PackLookupTask lookup) {
        HashMap<String, w0_2> found = new HashMap<>();
        for (String name : (List<String>) lookup.packNames) {
            w0_2 session = sessions.get(name);
            if (session != null) {
                found.put(name, session);
            }
        }
        return found;
    }
}
