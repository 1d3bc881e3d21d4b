/*
 * A Binder that carries the ExtractionForegroundService it was built with, in a public final field
 * its holders can read.
 */
package oblanex.session;

import android.os.Binder;

import com.google.android.play.core.assetpacks.ExtractionForegroundService;

public final class ExtractionBinder
extends Binder {
    public final ExtractionForegroundService service;

    public ExtractionBinder(ExtractionForegroundService service) {
        super();
        this.service = service;
    }
}
