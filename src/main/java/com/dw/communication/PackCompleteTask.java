/*
 * Finishes a pack for a given name, version code and version. It looks up the pack's current state
 * through the manager and logs a debug message when the pack is absent or its state code is 4, 5
 * or 6. It then deletes the stored entry for that version if one exists and sets the state code to
 * 4. The call always returns null.
 */
package com.dw.communication;

import oblanex.session.w0_2;
import oblanex.session.w_2;
import oblanex.session.y0_2;
import oblanex.session.z0_2;

import java.util.Arrays;
import java.util.Map;

import util.StringFormatter;

public final class PackCompleteTask implements y0_2 {
    public final int versionCode;
    public final String packName;
    public final long version;
    public final Object target;

    public PackCompleteTask(z0_2 manager, String packName, int versionCode, long version) {
        this.target = manager;
        this.packName = packName;
        this.versionCode = versionCode;
        this.version = version;
    }

    public PackCompleteTask(int versionCode, String packName, long version, byte[] data) {
        this.versionCode = versionCode;
        this.packName = packName;
        this.version = version;
        this.target = data;
    }

    @Override
    public Object c() {
        z0_2 manager = (z0_2) this.target;
        String packName = this.packName;
        // The lookup result is cast to a map keyed by pack name, so only this pack's entry is
        // read.
        w0_2 packState = (w0_2) ((Map) manager.b(new app.remote.PackLookupTask(manager, Arrays.asList(packName), 7))).get(packName);
        int state;
        // Logging does not stop the task: the deletion check and the state update still run.
        if (packState == null || (state = packState.c.d) == 5 || state == 6 || state == 4) {
            z0_2.f.logDebug(StringFormatter.concat("Could not find pack ", packName, " while trying to complete it"));
        }
        w_2 storage = manager.a;
        long version = this.version;
        int versionCode = this.versionCode;
        // The entry is checked with exists() before it is deleted.
        if (storage.c(version, versionCode, packName).exists()) {
            w_2.g(storage.c(version, versionCode, packName));
        }
        // A missing state is left alone; otherwise its code becomes 4 even if it already was.
        if (packState != null) {
            packState.c.d = 4;
        }
        return null;
    }
}
