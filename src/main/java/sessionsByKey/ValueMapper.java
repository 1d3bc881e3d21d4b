package sessionsByKey;

/** Turns one stored value into the form its reader wants. */
public interface ValueMapper {
    Object apply(Object value);
}
