package lookup;

/** What a class lookup found: value is the class, as the finder that looked it up gives it. */
public final class LookupResult {

    public final Object value;

    public LookupResult(Object value) {
        this.value = value;
    }
}
