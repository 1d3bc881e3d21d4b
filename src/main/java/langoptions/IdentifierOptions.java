package langoptions;

/** Settings for a language identifier; DEFAULT is what the app asks for. */
public final class IdentifierOptions {
    public static final IdentifierOptions DEFAULT = new IdentifierOptions();
}
