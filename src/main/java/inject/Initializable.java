package inject;

/** A provider that builds its instance from the providers it was given. */
public interface Initializable extends Provider {
}
