package translate;

import app.async.PlatformContext;
import app.telemetry.NamePair;

/** Locates the file of one downloaded translation model, by its file name. */
public final class ModelFileLocator {

    public static final NamePair logger = new NamePair("ModelFileLocator", "");

    public final PlatformContext context;
    public final String fileName;

    public ModelFileLocator(PlatformContext context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }
}
