package langoptions;

import java.util.concurrent.Executor;

/**
 * Settings for a language identifier; DEFAULT is what the app asks for. executor, when set, is the
 * one the identifier runs on.
 */
public final class IdentifierOptions {
    public static final IdentifierOptions DEFAULT = new IdentifierOptions(null);

    public final Executor executor;

    public IdentifierOptions(Executor executor) {
        this.executor = executor;
    }
}
