package support;

import common.Logger;

/** The log channels of the model download helpers. */
public final class Loggers {

    public static final Logger DEFAULT = new Logger("MlKitLoggers");

    private Loggers() {
    }
}
